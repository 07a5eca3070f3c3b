/*
 * Serves a fixed list of file fragments to a ViewPager, with a parallel list of tab titles. The
 * same fragment instances are returned on every call, so getFragment lets a host reach the live
 * page at a position.
 */
package cn.renrimex.fisheye.file;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.renrimex.fisheye.logging.Logger;

import java.util.List;

public class FileFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<AbstractFileFragment> fragments;

    /**
     * Indexed by the same position as fragments, so it needs at least as many entries; getCount
     * uses only the fragment list.
     */
    private List<String> titles;

    public FileFragmentPagerAdapter(FragmentManager fm, List<AbstractFileFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Get the fragment by specified position.
     */
    public AbstractFileFragment getFragment(int position) {
        // The fragments list is read directly with no range check.
        Logger.logInfo("fragmentsTAG","fragments getItem: "+fragments.get(position));
        return fragments.get(position);
    }
}
