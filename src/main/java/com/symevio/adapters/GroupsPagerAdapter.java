/*
 * Turns a list of ChannelsGroup entries into swipeable pages, building the fragment for a position
 * only when the pager asks for it. The list arrives through rewrite, which also tells the pager to
 * refresh; until then getCount reports zero pages. The fromPlayer flag is fixed at construction
 * and decides whether every page is a player group fragment or whether the regular set, with its
 * profile and settings pages, is used.
 */
package com.symevio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.symevio.base.classes.Units;
import com.symevio.base.parse.ChannelsGroup;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.fragments.GroupFragment;
import com.symevio.fragments.PlayerGroupFragment;
import com.symevio.fragments.ProfileFragment;
import com.symevio.fragments.SettingsFragment;

import java.util.List;

public class GroupsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the caller's list by reference from rewrite and is null until then; getItem and
     * getPageTitle assume it is set and that the position lies within it.
     */
    private List<ChannelsGroup> mItems;
    private final boolean fromPlayer;

    public GroupsPagerAdapter(FragmentManager fm, boolean fromPlayer) {
        super(fm);
        this.fromPlayer = fromPlayer;
    }

    @Override
    public Fragment getItem(int position) {
        ChannelsGroup item = mItems.get(position);
        BaseSupportFragment fragment;
        if (!fromPlayer) {

            // Negative ids mark the profile, settings and "all channels" pages
            switch (item.getId()) {
                case Units.PAGE_PROFILE:
                    fragment = new ProfileFragment();
                    break;

                case Units.PAGE_SETTINGS:
                    fragment = new SettingsFragment();
                    break;

                // The recent page reuses the ordinary group fragment but opens it with the
                // favourites id rather than its own id.
                case Units.PAGE_RECENT:
                    fragment = GroupFragment.newInstance(ChannelsGroup.FAVORITE_ID);
                    break;

                default:
                    fragment = GroupFragment.newInstance(item.getId());
                    break;
            }
        } else {
            // In player mode the special ids get no special handling: each group, whatever its id,
            // becomes a PlayerGroupFragment keyed by that id.
            fragment = PlayerGroupFragment.newInstance(item.getId());

        }
        return fragment;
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

    public List<ChannelsGroup> getItems() {
        return mItems;
    }

}
