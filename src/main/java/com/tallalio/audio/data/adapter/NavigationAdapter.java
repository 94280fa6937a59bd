/*
 * Backs a three-page pager. Page titles and the page count come from the navigation string array,
 * and getItem creates the fragment for each position.
 */
package com.tallalio.audio.data.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallalio.audio.R;
import com.tallalio.audio.fragment.BaseFragment;
import com.tallalio.audio.fragment.DownloadsFragment;
import com.tallalio.audio.fragment.PlaylistsFragment;
import com.tallalio.audio.fragment.PopularsFragment;

public class NavigationAdapter extends FragmentPagerAdapter {

    private String[] _collection;

    public NavigationAdapter(FragmentManager fm, Context context) {
        super(fm);
        _collection = context.getResources().getStringArray(R.array.navigation);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0, 1 and 2 map to the popular, downloads and playlists fragments. Any other
        // position returns null, so the switch and getCount agree only while the array has three
        // entries.
        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = PopularsFragment.newInstance();
                break;

            case 1:
                fragment = DownloadsFragment.newInstance();
                break;

            case 2:
                fragment = PlaylistsFragment.newInstance();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return _collection.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is read straight from the resource array at the same index used by getItem.
        return _collection[position];
    }
}
