/*
 * Pager adapter with one schedule page per Date, titled with the short weekday name in App.LOCALE.
 * Each page's fragment gets the date as an int parsed from its ddMMyy text. fromPlayer picks the
 * player-side schedule fragment instead of the plain one.
 */
package com.symevio.classes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.symevio.base.App;
import com.symevio.fragments.tv.TvPlayerScheduleFragment;
import com.symevio.fragments.tv.TvScheduleFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TvSchedulePagerAdapter extends FragmentStatePagerAdapter {

    private List<Date> list;

    private final boolean fromPlayer;

    private final SimpleDateFormat viewDateFormat;
    private final SimpleDateFormat netDateFormat;

    public TvSchedulePagerAdapter(FragmentManager fm, boolean fromPlayer) {
        super(fm);

        this.fromPlayer = fromPlayer;

        viewDateFormat = new SimpleDateFormat("EEE", App.LOCALE);
        netDateFormat = new SimpleDateFormat("ddMMyy", App.LOCALE);
    }

    @Override
    public Fragment getItem(int pos) {
        // Parsing drops a leading zero, so a day below 10 yields a five-digit number instead of
        // six.
        int day = Integer.parseInt(netDateFormat.format(list.get(pos)));
        return !fromPlayer
                ? TvScheduleFragment.newInstance(day)
                : TvPlayerScheduleFragment.newInstance(day);
    }

    @Override
    public int getCount() {
        // Zero pages until setItems supplies a list.
        return list != null ? list.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return viewDateFormat.format(list.get(position));
    }

    public void setItems(List<Date> list) {
        // Keeps the caller's list reference and does not notify the pager; new pages appear only
        // after notifyDataSetChanged.
        this.list = list;
    }

    public Date getItemSource(int pos) {
        return list.get(pos);
    }

    public int getDayByPosition(int pos) {
        return Integer.parseInt(netDateFormat.format(list.get(pos)));
    }
}
