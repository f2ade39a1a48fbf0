/*
 * Gives one schedule page per date, titled with the abbreviated weekday and opened with that day
 * encoded as an int. The dates come from setItems, which does not notify the pager. fromPlayer
 * picks the player variant of the schedule fragment.
 */
package com.symevio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.symevio.base.App;
import com.symevio.fragments.PlayerScheduleFragment;
import com.symevio.fragments.ScheduleFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SchedulePagerAdapter extends FragmentStatePagerAdapter {

    private List<Date> list;
    private final SimpleDateFormat viewDateFormat;
    /**
     * Dates are written as ddMMyy and then parsed to int, so a day below 10 loses its leading zero
     * and gives a five-digit number.
     */
    private final SimpleDateFormat netDateFormat;
    private final boolean fromPlayer;

    public SchedulePagerAdapter(FragmentManager fm, boolean fromPlayer) {
        super(fm);
        this.fromPlayer = fromPlayer;
        this.viewDateFormat = new SimpleDateFormat("EEE", App.LOCALE);
        this.netDateFormat = new SimpleDateFormat("ddMMyy", App.LOCALE);
    }

    @Override
    public Fragment getItem(int pos) {
        int day = Integer.parseInt(netDateFormat.format(list.get(pos)));
        return !fromPlayer ? ScheduleFragment.newInstance(day) : PlayerScheduleFragment.newInstance(day);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return viewDateFormat.format(list.get(position));
    }

    public void setItems(List<Date> list) {
        this.list = list;
    }

    public Date getItemSource(int pos) {
        return list.get(pos);
    }

    /**
     * Uses the same encoding as getItem, so callers can find the day value a page was opened with.
     */
    public int getDayByPosition(int pos) {
        return Integer.parseInt(netDateFormat.format(list.get(pos)));
    }

}
