/*
 * Shows one day's programme schedule in a swipe-to-refresh list. The day key is fixed when the
 * fragment is created and selects both the schedule list and the load status from the schedule
 * center. Each refresh action asks the center for that day's EPG, and results come back only
 * through the subscriptions set up in onViewCreated, which last until the view is destroyed.
 * Clicking an archive or live programme rewrites the current stream info from that programme and
 * passes it to the URL center. The next stream info the URL center produces is then handed back to
 * the playback center.
 */
package com.symevio.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symevio.R;
import com.symevio.adapters.ScheduleSimpleAdapter;
import com.symevio.api.center.impl.NetScheduleCenter;
import com.symevio.base.classes.Tools;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ProgramElement;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.base.widgets.ExpandableHeightListView;
import com.symevio.classes.Universal;
import com.trello.rxlifecycle.FragmentEvent;

import rx.android.schedulers.AndroidSchedulers;

public class PlayerScheduleFragment extends BaseSupportFragment {
    private static final String ARG_DAY = "ARG_DAY";

    private ScheduleSimpleAdapter mAdapter;

    private View btnRefresh;
    private SwipeRefreshLayout swipeLayout;
    private ExpandableHeightListView lvSchedule;
    private View llErrorLoading;

    /**
     * The day is stored in the arguments so that a recreated fragment keeps it; onViewCreated
     * reads it with getInt.
     */
    public static PlayerScheduleFragment newInstance(int formattedDay) {
        PlayerScheduleFragment fragment = new PlayerScheduleFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_DAY, formattedDay);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built here rather than with the view, so it outlives view recreation and
        // is reattached in onViewCreated.
        mAdapter = new ScheduleSimpleAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int formattedDay = getArguments().getInt(ARG_DAY);
        btnRefresh = view.findViewById(R.id.btnRefresh);
        // The button and the swipe gesture make the same request, and neither reads a result here;
        // new data arrives through the epgUpdated subscription below.
        Universal.click(btnRefresh, v -> getPlaybackScheduleCenter().obtainEPG(formattedDay));

        llErrorLoading = view.findViewById(R.id.llErrorLoading);
        llErrorLoading.setVisibility(View.GONE);
        swipeLayout = UI.get(view, R.id.swipe_container);
        swipeLayout.setOnRefreshListener(() -> getPlaybackScheduleCenter().obtainEPG(formattedDay));
        swipeLayout.setColorSchemeResources(R.color.accent);
        lvSchedule = UI.get(view, R.id.lvSchedule);

        lvSchedule.setAdapter(mAdapter);
        lvSchedule.setItemsCanFocus(true);
        lvSchedule.setSelector(R.drawable.selector_light);
        lvSchedule.setOnItemClickListener((parent, view1, position, id) -> {
            ProgramElement program = mAdapter.getItem(position);

            // Items that are neither archive nor live are ignored, so they start no playback.
            if (program == null || !(program.isArchive() || program.isLive())) {
                return;
            }

            // first() takes only the current stream info, and the binding drops the chain if the
            // fragment pauses before it completes.
            getPlaybackCenter().streamInfo().first().compose(bindUntilEvent(FragmentEvent.PAUSE)).subscribe(si -> {

                // This is subscribed before init is called below, so a value produced by that call
                // can reach it; skip(1) discards the first emission it receives.
                getUrlCenter().streamInfoWithUrl().skip(1).first().compose(bindUntilEvent(FragmentEvent.PAUSE)).subscribe(
                        newSi -> getPlaybackCenter().setStreamInfo(newSi)
                );

                Tools.pathStreamInfoFromSchedule(si, program);
                si.setStartIndent(0);
                getUrlCenter().init(si);

            });
        });

        if (Build.VERSION.SDK_INT >= 21) {
            lvSchedule.setNestedScrollingEnabled(true);
        }

        // The indicator is shown only on a fresh start; after a restore the status stream decides
        // it.
        if (savedInstanceState == null) {
            setProgressVisible(true);
        }

        // filter keeps days with no list yet from clearing the adapter, and distinctUntilChanged
        // skips an equal repeated list; results are observed on the main thread because views are
        // updated.
        getPlaybackScheduleCenter().epgUpdated().map(map -> map.get(formattedDay)).filter(list -> list != null).distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(list -> {
            llErrorLoading.setVisibility(View.GONE);
            setProgressVisible(false);
            mAdapter.rewrite(list);

            if (mAdapter != null && mAdapter.getCount() != 0) {
                int pos = getLivePosition();
                lvSchedule.requestFocusFromTouch();
                lvSchedule.setSelection(pos);
            }
        });

        // status 10 keeps the refresh indicator on, status 12 shows the loading error
        getPlaybackScheduleCenter().status().skip(1).map(map -> (map.get(formattedDay) != null ? map.get(formattedDay) : Integer.valueOf(NetScheduleCenter.STATE_LOADING)))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(state -> {
            // A day with no entry counts as loading, so the indicator stays on until that day
            // reports; any other state turns it off.
            swipeLayout.setRefreshing(NetScheduleCenter.STATE_LOADING == state.intValue());
            if(NetScheduleCenter.STATE_FAIL == state.intValue()) {
                llErrorLoading.setVisibility(View.VISIBLE);
                btnRefresh.requestFocus();
            }
        });
    }

    @Override
    public void setProgressVisible(final boolean visible) {
        // This depends on swipeLayout, so it works only after onViewCreated has assigned it.
        swipeLayout.setRefreshing(visible);
    }

    /**
     * Returns the index of the first live item, or 0 when none is live or the list is empty; for
     * live flags false, true, true it returns 1.
     */
    private int getLivePosition() {
        int position = 0;
        if (mAdapter.getCount() > 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItems().get(i).isLive()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }
}
