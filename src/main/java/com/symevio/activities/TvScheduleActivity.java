/*
 * Shows a channel's program schedule as pages of days, with labels for the previous, current and
 * next day. The channel comes in as an intent extra and goes to the schedule center, whose days
 * stream fills the pager adapter. Until the first list arrives, the card and chevrons stay hidden
 * and progress is shown. Both page changes and the first load pass the page's date to a
 * ScheduleController, whose listener rewrites the three labels. Page changes also report the day
 * back to the schedule center as the active one.
 */
package com.symevio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.classes.ScheduleController;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.classes.TvSchedulePagerAdapter;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;

public class TvScheduleActivity extends TvActivity {

    private ImageView ivChevronLeft;

    private ImageView ivChevronRight;

    private TextView tvToday;

    private TextView tvYesterday;

    private TextView tvTomorrow;

    private TvSchedulePagerAdapter pagerAdapter;

    private ViewPager pager;

    private CardView cvEPG;

    private ScheduleController mSchController;

    private ProgressBar pbLoad;

    private View llSlider;

    /**
     * Intent extra key: startActivity stores the channel under it and onCreate reads the channel
     * back from it.
     */
    private static final String ARG_CHANNEL = "ARG_CHANNEL";

    public static void startActivity(final TvActivity tvActivity, ChannelElement channel) {
        Intent intent = new Intent(tvActivity, TvScheduleActivity.class);
        intent.putExtra(ARG_CHANNEL, channel);
        tvActivity.startActivity(intent);
    }
    /**
     * Keeps the date labels and the schedule center's active day in step with the page the user
     * moves to.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Date selected = pagerAdapter.getItemSource(position);
                mSchController.update(selected);
                getScheduleCenter().setActiveDay(pagerAdapter.getDayByPosition(position));
            }
    };

    /**
     * Attached to the controller built in onCreate; copies its yesterday, today and tomorrow texts
     * into the labels.
     */
    private final ScheduleController.OnChangeListener mSchListener = new ScheduleController.OnChangeListener() {
        @Override
        public void onChangedSelectedDate(ScheduleController instance) {
            tvToday.setText(instance.getToday());
            tvYesterday.setText(instance.getYesterday());
            tvTomorrow.setText(instance.getTomorrow());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_schedule);
        pagerAdapter = new TvSchedulePagerAdapter(getFragmentManager(), false);
        mSchController = new ScheduleController(mSchListener);

        tvToday = (TextView) findViewById(R.id.tvToday);
        tvYesterday = (TextView) findViewById(R.id.tvYesterday);
        tvTomorrow = (TextView) findViewById(R.id.tvTomorrow);
        pager = (ViewPager) findViewById(R.id.container);
        cvEPG = (CardView) findViewById(R.id.cvEPG);
        pbLoad = (ProgressBar) findViewById(R.id.pbLoad);
        ivChevronLeft = (ImageView) findViewById(R.id.ivChevronLeft);
        ivChevronRight = (ImageView) findViewById(R.id.ivChevronRight);

        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);
        // The card and chevrons stay hidden, with progress shown, until the subscription below
        // receives a days list.
        UI.gone(cvEPG);
        UI.gone(ivChevronLeft);
        UI.gone(ivChevronRight);
        setProgressVisible(true);

        // The first emission is skipped, so only lists emitted after it open the schedule;
        // bindToLifecycle ties the subscription to this activity.
        getScheduleCenter().days()
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(list -> {
                    setProgressVisible(false);
                    UI.show(cvEPG);
                    UI.show(ivChevronLeft);
                    UI.show(ivChevronRight);
                    pagerAdapter.setItems(list);
                    pagerAdapter.notifyDataSetChanged();
                    // Selects page index 6 and passes that page's date to the controller directly,
                    // so the labels match the shown page after every new list.
                    pager.setCurrentItem(6);
                    Date selected = pagerAdapter.getItemSource(6);
                    mSchController.update(selected);
                });
        // Called after the subscription above, so a days list emitted in response to this channel
        // reaches it.
        getScheduleCenter().setChannel((ChannelElement) getIntent().getSerializableExtra(ARG_CHANNEL));
    }
}
