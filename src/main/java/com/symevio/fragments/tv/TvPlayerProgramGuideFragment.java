/*
 * Shows a day-by-day program guide in a ViewPager, with yesterday, today and tomorrow labels above
 * it. A ScheduleController holds the selected date and calls mSchListener back to refresh the
 * labels. Day lists from the playback schedule center fill the pager, which then jumps to position
 * 6. Swiping pushes the page's date into the controller and marks that day active in the schedule
 * center. A progress bar shows until days arrive or an archive-not-found error is reported.
 */
package com.symevio.fragments.tv;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.ScheduleController;
import com.symevio.base.classes.UI;
import com.symevio.base.ui.TvFragment;
import com.symevio.base.warnings.BaseException;
import com.symevio.classes.TvSchedulePagerAdapter;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TvPlayerProgramGuideFragment extends TvFragment {

    private static final String KEY_SERVER_TODAY_TIME = "KEY_SERVER_TODAY_TIME";

    private ProgressBar pbLoad;

    private TextView tvYesterday;

    private TextView tvToday;

    private TextView tvTomorrow;

    private ViewPager pager;

    private ScheduleController mSchController;

    private TvSchedulePagerAdapter pagerAdapter;

    /**
     * Runs on each ScheduleController.update. The label views already exist by then, because
     * update is only called from listeners set up in onViewCreated.
     */
    private final ScheduleController.OnChangeListener mSchListener = new ScheduleController.OnChangeListener() {

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onChangedSelectedDate(ScheduleController instance) {
            tvToday.setText(instance.getToday());
            tvYesterday.setText(instance.getYesterday());
            tvTomorrow.setText(instance.getTomorrow());
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The adapter maps a position to both a Date for the labels and a day object for the
            // schedule center.
            final Date selected = pagerAdapter.getItemSource(position);
            mSchController.update(selected);
            getPlaybackScheduleCenter().setActiveDay(pagerAdapter.getDayByPosition(position));
        }
    };

    public static TvPlayerProgramGuideFragment newInstance() {
        return new TvPlayerProgramGuideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance rather than per view. The adapter uses the child
        // fragment manager, so its pages belong to this fragment.
        mSchController = new ScheduleController(mSchListener);
        pagerAdapter = new TvSchedulePagerAdapter(getChildFragmentManager(), true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_player_epg, container, false);
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager)view.findViewById(R.id.container);
        tvYesterday = (TextView)view.findViewById(R.id.tvYesterday);
        tvToday = (TextView)view.findViewById(R.id.tvToday);
        tvTomorrow = (TextView)view.findViewById(R.id.tvTomorrow);
        pbLoad = (ProgressBar)view.findViewById(R.id.pbLoad);
        final View llSlider = view.findViewById(R.id.llSlider);
        pager = (ViewPager)view.findViewById(R.id.container);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);
        // Stays visible until one of the two subscriptions below hides it.
        setProgressVisible(true);
        // skip(1) drops the first error emitted, so only later errors are considered, and only
        // archive-not-found codes hide the spinner and show a warning. bindToLifecycle ends the
        // subscription with the fragment.
        getErrorCenter().unspecifiedError().skip(1)
            .filter(e -> BaseException.CODE_ARCHIVE_NOT_FOUND == e.getCode())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(e -> {
                setProgressVisible(false);
                showWarning(UI.errorMessage(getActivity(), e.getCode()));
            });

        // Null lists are filtered out. Each list replaces the adapter items, reveals the slider
        // and selects position 6, and the controller is updated explicitly rather than through the
        // page listener.
        getPlaybackScheduleCenter().days()
            .filter(PojoUtils::isNotNull)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(days -> {
                setProgressVisible(false);
                UI.show(llSlider);
                pagerAdapter.setItems(days);
                pagerAdapter.notifyDataSetChanged();
                pager.setCurrentItem(6);
                final Date selected = pagerAdapter.getItemSource(6);
                mSchController.update(selected);
            });


    }

    @Override
    public void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar frees its layout space.
        pbLoad.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
