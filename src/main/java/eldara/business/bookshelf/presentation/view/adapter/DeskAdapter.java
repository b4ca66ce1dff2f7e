/*
 * Feeds a FragmentPagerAdapter from a list of fragments supplied by the caller, so the page count
 * and page content follow that list's size and order.
 */
package eldara.business.bookshelf.presentation.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Des:书桌整体adapter
 */
public class DeskAdapter extends FragmentPagerAdapter {
    /**
     * The reference is stored, not copied, so the caller's list decides the pages.
     */
    List<Fragment> fragments;

    public DeskAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
