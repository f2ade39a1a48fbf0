/*
 * Shows one channel group as a swipe-to-refresh grid, with the group id taken from the fragment
 * arguments set by newInstance. onCreate fixes the column count and builds the adapter;
 * onViewCreated wires the grid and subscribes to the channel center's loading-state and
 * channel-map streams, both released when the view is destroyed. A tap either opens the schedule
 * or selects the channel and launches play support, whose OK result then starts the stream
 * resolver through onActivityResult. While resumed, the host activity is held as an AppBarExpander
 * so that scrolling outside touch mode can collapse or expand the app bar.
 */
package com.symevio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symevio.R;
import com.symevio.activities.ScheduleActivity;
import com.symevio.adapters.MediaGridAdapter;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.Settings;
import com.symevio.base.classes.UI;
import com.symevio.base.interfaces.AppBarExpander;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.classes.MTools;
import com.trello.rxlifecycle.FragmentEvent;

import rx.android.schedulers.AndroidSchedulers;

public class GroupFragment extends BaseSupportFragment {

    private static final String ARG_GROUP_INDEX = "ARG_GROUP_INDEX";

    private RecyclerView rvCollection;
    private int mGroupId;
    private MediaGridAdapter mAdapter;
    private int mColumns = 2;
    private SwipeRefreshLayout swipeLayout;
    private final SwipeRefreshLayout.OnRefreshListener swipeListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is cleared at once; from here on, the groupLoading subscription sets it
            // from the group's loading state. No request is made when the group id is -1.
            swipeLayout.setRefreshing(false);
            if (-1 != mGroupId) {
                getChannelCenter().obtainChannelsByGroup(mGroupId);
            }
        }
    };

    private AppBarExpander mExpander;

    /**
     * The schedule opens only when the channel has EPG data and the user chose to see it every
     * time; otherwise the channel is stored as selected, and onActivityResult reads it back once
     * play support returns.
     */
    private final MediaGridAdapter.OnItemClickListener mOnItemClickListener = (view, item, position) -> {
        Settings settings = new Settings(getActivity());
        if (item.hasEPG() && settings.getShowEPGEverytime()) {
            ScheduleActivity.startActivity(this, item);
        } else {
            getSovokCenter().selectChannel(item);
            MTools.showPlaySupport(this, item, null);
        }
    };

    public static GroupFragment newInstance(int groupIndex) {

        Bundle args = new Bundle();

        args.putInt(ARG_GROUP_INDEX, groupIndex);

        GroupFragment fragment = new GroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must exist, so create this fragment through newInstance; without the key,
        // getInt yields 0.
        mGroupId = getArguments().getInt(ARG_GROUP_INDEX);

        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            mColumns = new Settings(getActivity()).getLandscapeColumnsCount();
            // A stored landscape count of 0 means none was set, so the resource default is used,
            // just as in portrait.
            if (mColumns == 0) {
                mColumns = getResources().getInteger(R.integer.overview_cols);
            }
        } else {
            mColumns = getResources().getInteger(R.integer.overview_cols);
        }

        mAdapter = new MediaGridAdapter(getActivity(), mColumns);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_groups, container, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeLayout = UI.get(view, R.id.swipe_container);
        swipeLayout.setOnRefreshListener(swipeListener);
        swipeLayout.setColorSchemeResources(R.color.accent);

        rvCollection = UI.get(view, R.id.rvCollection);

        RecyclerView.ItemAnimator animator = rvCollection.getItemAnimator();
        // Turning off change animations lets notifyDataSetChanged rebind items without the
        // cross-fade a change animation would play.
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), mColumns) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Both branches scroll the same way; the app bar is only driven while the fragment
                // is visible and resumed, and only when scrolling came from a non-touch source
                // such as keys.
                if (isVisible() && isResumed()) {
                    if (!rvCollection.isInTouchMode()) {
                        onScrollWhenInNonTouchMode(dy);
                    }
                    return super.scrollVerticallyBy(dy, recycler, state);
                } else {
                    return super.scrollVerticallyBy(dy, recycler, state);
                }
            }

            private void onScrollWhenInNonTouchMode(int dy){
                if(null != mExpander){
                    // A positive dy collapses the bar, and any other dy, 0 included, expands it;
                    // with no expander attached, nothing happens.
                    if(dy > 0 ){
                        mExpander.collapseAppBar();
                    } else {
                        mExpander.expandAppBar();
                    }
                }
            }
        };

        rvCollection.setLayoutManager(mLayoutManager);
        rvCollection.setHasFixedSize(true);

        rvCollection.setAdapter(mAdapter);

        // a group without a loading entry counts as still loading
        getChannelCenter().groupLoading().skip(1)
                .map(map -> (null != map.get(mGroupId)) ? map.get(mGroupId) : true)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(loading -> swipeLayout.setRefreshing(loading));

        // map.get yields the list for this group, or null when the map has none;
        // distinctUntilChanged skips repeated lists, and each new one replaces the adapter's items
        // with a full rebind.
        getChannelCenter().channels()
                .map(map -> map.get(mGroupId))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(list -> {
                    mAdapter.setItems(list);
                    mAdapter.notifyDataSetChanged();
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must implement AppBarExpander, or this cast throws; the reference is
        // dropped again in onPause.
        mExpander = (AppBarExpander) getActivity();
    }

    @Override
    public void onPause() {
        mExpander = null;
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Play support returning OK moves on to the stream resolver for the channel stored by the
        // click listener; a stream resolver OK result that carries ARG_ERROR_CODE is shown as a
        // warning message.
        if (RequestCodes.RC_PLAY_SUPPORT == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != getSovokCenter().selectedChannel()) {
                MTools.showStreamResolver(this, data, getSovokCenter().selectedChannel(), null);
            }
        } else if ((RequestCodes.RC_STREAM_RESOLVER == requestCode && Activity.RESULT_OK == resultCode) &&
                null != data && data.hasExtra("ARG_ERROR_CODE")) {
            showWarning(UI.errorMessage(getActivity(), data.getExtras().getInt("ARG_ERROR_CODE")));
        }
    }
}
