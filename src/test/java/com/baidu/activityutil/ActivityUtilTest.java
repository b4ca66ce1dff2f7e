/*
 * Checks page tracking by building real FragmentActivity instances and handing each one to the
 * ActivityUtil singleton, as a host would for the activity at the front. The open helper builds
 * and sets up an activity, optionally adds one PageFragment, registers the activity, and drains
 * the main looper so the tracker's posted work is done. One test records component changes through
 * the listener. The other checks that FragmentUtil's list of parent views drops a destroyed
 * activity's container. Both singletons keep state between calls, so the order of the open calls
 * matters.
 */
package com.baidu.activityutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.activityutil.entity.AutoClickInfo;
import com.baidu.activityutil.listener.AutoClickListener;
import com.baidu.activityutil.util.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Page tracking as a host drives it: the activity at the front is handed to ActivityUtil, which tracks its
 * fragments and reports each page left to the AutoClickListener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityUtilTest {

    /**
     * Public and static so the fragment manager can instantiate it; a plain TextView is enough to
     * give it a view.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(inflater.getContext());
        }
    }

    /**
     * Filled by the listener with "component | refer" strings.
     */
    private final List<String> changed = new ArrayList<>();

    private ActivityController<FragmentActivity> open(boolean withFragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        if (withFragment) {
            // commitNow adds the fragment synchronously, so it is in place before the activity is
            // handed to the tracker.
            controller.get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PageFragment()).commitNow();
        }
        ActivityUtil.getInstance().setActivity(controller.get());
        // Idling runs what the tracker posted, so its callbacks have happened before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void leavingAPageReportsItToTheListener() {
        ActivityUtil.getInstance().setAutoClickListener(new AutoClickListener() {
            @Override
            public void onAutoClick(AutoClickInfo event) {
            }

            @Override
            public void onComponentChangedDetail(String component, String referComponent, long time, String view) {
            }

            @Override
            public void onComponentChanged(String component, String refer, long time) {
                changed.add(component + " | " + refer);
            }

            @Override
            public void onViewEvent(String componentName, int type, long time) {
            }
        });
        open(true);
        // Clearing leaves only the report caused by opening the second activity, which has no
        // fragment.
        changed.clear();

        open(false);

        String fragment = PageFragment.class.getCanonicalName();
        // Leaving the first page reports the fragment's canonical name as the component. The refer
        // is the activity class name, a dash, and the fragment name.
        assertEquals("[" + fragment + " | " + FragmentActivity.class.getName() + "-" + fragment + "]",
                changed.toString());
    }

    @Test
    public void aDestroyedActivitysViewsAreNotKept() {
        ActivityController<FragmentActivity> first = open(true);
        View container = first.get().findViewById(android.R.id.content);
        assertTrue(FragmentUtil.getInstance().getParentViews().contains(container));

        // Takes the first activity all the way to destroyed; opening another must then drop the
        // container that was kept for it.
        first.pause().stop().destroy();
        open(true);

        assertFalse(FragmentUtil.getInstance().getParentViews().contains(container));
    }
}
