/*
 * Serves a caller-supplied list of fragments as pages of a FragmentPagerAdapter: the page count is
 * the list size, and page n is the list's nth fragment. The list is kept by reference, not copied.
 */
package eldara.business.bookshelf.presentation.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class WelcomeAdapter extends FragmentPagerAdapter{
    private List<Fragment> fragments;
    public WelcomeAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
