/*
 * Shows the program schedule for one day as a list, fed by the streams of the shared schedule
 * center. The day comes from the fragment arguments. A swipe or the retry button asks the center
 * to fetch that day's EPG. The center's update stream fills the adapter and scrolls to the live
 * program, and its status stream drives the spinner and the error panel. Tapping an archive or
 * live program stores it in the center and opens play support; when that returns OK, channel and
 * program are read back from the center to open the stream resolver, whose error code, if any, is
 * shown as a warning.
 */
package com.symevio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symevio.R;
import com.symevio.adapters.ScheduleSimpleAdapter;
import com.symevio.api.center.impl.NetScheduleCenter;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ProgramElement;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.base.widgets.ExpandableHeightListView;
import com.symevio.classes.MTools;
import com.symevio.classes.Universal;
import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ScheduleFragment extends BaseSupportFragment {

    /**
     * Bundle key for the day value; the same int is used to look up this day in the center's EPG
     * and status maps.
     */
    private static final String ARG_DAY = "ARG_DAY";

    private SwipeRefreshLayout swipeLayout;
    private ExpandableHeightListView lvSchedule;
    private ScheduleSimpleAdapter mAdapter;
    private View llErrorLoading;
    private View btnRefresh;

    /**
     * The day goes into the arguments rather than a field, so it survives when the system
     * recreates the fragment; onViewCreated expects it there.
     */
    public static ScheduleFragment newInstance(int formattedDay) {
        ScheduleFragment instance = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DAY, formattedDay);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance, not per view, so it outlives a
        // destroyed and recreated view.
        mAdapter = new ScheduleSimpleAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int day = getArguments().getInt(ARG_DAY);

        btnRefresh = view.findViewById(R.id.btnRefresh);
        Universal.click(btnRefresh, view1 ->
                getScheduleCenter().obtainEPG(day));

        llErrorLoading = view.findViewById(R.id.llErrorLoading);
        // The error panel starts hidden; only a failed status shows it, and each list that arrives
        // hides it again.
        llErrorLoading.setVisibility(View.GONE);

        swipeLayout = UI.get(view, R.id.swipe_container);
        swipeLayout.setOnRefreshListener(() -> getScheduleCenter().obtainEPG(day));
        swipeLayout.setColorSchemeResources(R.color.accent);

        lvSchedule = UI.get(view, R.id.lvSchedule);
        lvSchedule.setAdapter(mAdapter);
        lvSchedule.setItemsCanFocus(true);
        lvSchedule.setSelector(R.drawable.selector_light);
        // Only archive or live programs pass the filter; other taps do nothing. The program is
        // paired with the channel the center holds now, and the pipeline is dropped once the
        // fragment pauses.
        lvSchedule.setOnItemClickListener((parent, view1, position, id) ->
        Observable.just(position)
                .map(pos -> mAdapter.getItem(pos))
                .filter(program -> program.isArchive() || program.isLive())
                .withLatestFrom(getScheduleCenter().channel().first(), Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(pair -> {
                    ProgramElement program = pair.first;
                    ChannelElement channel = pair.second;

                    // Stores the chosen program so onActivityResult can read it back from the
                    // center's program stream.
                    getScheduleCenter().setProgram(program);
                    MTools.showPlaySupport(ScheduleFragment.this, channel, program);
                }));

        if (Build.VERSION.SDK_INT >= 21) lvSchedule.setNestedScrollingEnabled(true);

        // The spinner is turned on only on first creation; after a restore, the status stream
        // decides.
        if (savedInstanceState == null) {
            setProgressVisible(true);
        }

        // Each update carries a map of all days; only this day's list is used. Updates with no
        // entry for this day, or with a list equal to the last one, are skipped.
        getScheduleCenter().epgUpdated()
                .map(map -> map.get(day))
                .filter(list -> list != null)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(list -> {
                    llErrorLoading.setVisibility(View.GONE);
                    setProgressVisible(false);

                    mAdapter.rewrite(list);

                    if (mAdapter != null && mAdapter.getCount() != 0) {
                        // The list is shown first, then the first live program is selected and
                        // focused.
                        int pos = getLivePosition();
                        lvSchedule.requestFocusFromTouch();
                        lvSchedule.setSelection(pos);
                    }
                });
        // A page made after its day was already loaded (11) missed that update: the center
        // sends it again from its cache.
        getScheduleCenter().status().first()
                .filter(map -> Integer.valueOf(NetScheduleCenter.STATE_DONE).equals(map.get(day)))
                .subscribe(map -> getScheduleCenter().setActiveDay(day));

        // Status 10 means loading (also the default when the day has no status yet), 12 means loading failed
        getScheduleCenter().status()
                .skip(1)
                .map(map -> map.get(day) != null ? map.get(day) : NetScheduleCenter.STATE_LOADING)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(state -> {
                    swipeLayout.setRefreshing(NetScheduleCenter.STATE_LOADING == state);

                    if (NetScheduleCenter.STATE_FAIL == state) {
                        llErrorLoading.setVisibility(View.VISIBLE);
                        // Focus moves to the retry button so it can be pressed without touching
                        // the list.
                        btnRefresh.requestFocus();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Play support returned OK: the current channel and program, stored on click, are sent
        // with the returned intent to the stream resolver.
        if (RequestCodes.RC_PLAY_SUPPORT == requestCode && Activity.RESULT_OK == resultCode) {
            Observable.combineLatest(
                    getScheduleCenter().channel().first(),
                    getScheduleCenter().program().first(),
                    (channel, program) -> new Pair<>(channel, program))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(pair ->
                            MTools.showStreamResolver(this, data, pair.first, pair.second));

        } else if (RequestCodes.RC_STREAM_RESOLVER == requestCode && Activity.RESULT_OK == resultCode) {
            // A resolver result may carry an error code, which is turned into a user-facing
            // warning.
            if (data != null && data.hasExtra("ARG_ERROR_CODE")) {
                showWarning(UI.errorMessage(getActivity(), data.getExtras().getInt("ARG_ERROR_CODE")));
            }
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Progress is shown through the swipe spinner, so this only works after onViewCreated has
        // set swipeLayout.
        swipeLayout.setRefreshing(visible);
    }


    /**
     * Returns the index of the first live program, or 0 if none is live. For example, with items
     * [past, past, live, next] it returns 2.
     */
    private int getLivePosition() {
        int position = 0;

        if (mAdapter.getCount() > 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                ProgramElement program = mAdapter.getItems().get(i);

                if (program.isLive()) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

}
