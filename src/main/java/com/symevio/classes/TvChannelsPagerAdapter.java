/*
 * Gives a view pager one TvPlayerGroupFragment page per channel group, created from the group's id
 * and titled with its title. rewrite replaces the held list and tells the pager to rebuild, and
 * until it is first called the pager sees no pages.
 */
package com.symevio.classes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.symevio.base.parse.ChannelsGroup;
import com.symevio.fragments.tv.TvPlayerGroupFragment;

import java.util.List;

/**
 * One player group page per channel group. getCount returns 0 until rewrite supplies a list.
 */
public class TvChannelsPagerAdapter extends FragmentStatePagerAdapter {

    private List<ChannelsGroup> mItems;

    public TvChannelsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Reads mItems without a null check, so it relies on the pager asking only for positions
        // below getCount.
        return TvPlayerGroupFragment.newInstance(mItems.get(position).getId());
    }

    @Override
    public int getCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).getTitle();
    }

    public void rewrite(List<ChannelsGroup> items) {
        mItems = items;
        notifyDataSetChanged();
    }
}
