/*
 * Shows the programme schedule for one day, given as an int in the fragment arguments, in a list
 * with swipe-to-refresh. It subscribes to the schedule center's EPG map and status map and reads
 * only its own day's entry. A new list replaces the adapter contents and selects the first live
 * item. Status changes drive the refresh indicator and the error view. The refresh button and the
 * swipe gesture both ask the center to load that day again. Tapping an archive or live program
 * patches the current stream info from that program and passes it to the URL center to resolve a
 * new stream.
 */
package com.symevio.fragments.tv;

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
import com.symevio.base.ui.TvFragment;
import com.symevio.base.widgets.ExpandableHeightListView;
import com.trello.rxlifecycle.FragmentEvent;

import rx.android.schedulers.AndroidSchedulers;

public class TvPlayerScheduleFragment extends TvFragment {
	private static final String ARG_DAY = "ARG_DAY";

	private ScheduleSimpleAdapter mAdapter;
	private SwipeRefreshLayout swipeLayout;
	private View llErrorLoading;
	private View btnRefresh;
	private ExpandableHeightListView lvSchedule;

	/**
	 * The day is stored in the arguments so it is restored with the fragment. onViewCreated reads
	 * it with getInt, which yields 0 if the key is absent.
	 */
	public static TvPlayerScheduleFragment newInstance(int formattedDay) {
		TvPlayerScheduleFragment fragment = new TvPlayerScheduleFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_DAY, formattedDay);
		fragment.setArguments(args);
		return fragment;
	}

	public TvPlayerScheduleFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, so a recreated view binds the same adapter.
		mAdapter = new ScheduleSimpleAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_schedule, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final int formattedDay = getArguments().getInt(ARG_DAY);

		btnRefresh = view.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener((v) -> {
			getPlaybackScheduleCenter().obtainEPG(formattedDay);
		});

		llErrorLoading = view.findViewById(R.id.llErrorLoading);
		llErrorLoading.setVisibility(View.GONE);

		swipeLayout = UI.get(view, R.id.swipe_container);
		swipeLayout.setOnRefreshListener(() -> {
			// Clears the indicator first; the status subscription below turns it on again only if
			// this day's state becomes loading.
			setProgressVisible(false);
			getPlaybackScheduleCenter().obtainEPG(formattedDay);
		});
		swipeLayout.setColorSchemeResources(R.color.accent);

		lvSchedule = UI.get(view, R.id.lvSchedule);
		lvSchedule.setAdapter(mAdapter);
		lvSchedule.setItemsCanFocus(true);
		lvSchedule.setSelector(R.drawable.selector_light);
		lvSchedule
				.setOnItemClickListener((parent, clickedView, position, id) -> {
					final ProgramElement program = mAdapter.getItem(position);
					if (null != program && (program.isArchive() || program.isLive())) {
						getPlaybackCenter().streamInfo().first()
								.compose(bindUntilEvent(FragmentEvent.PAUSE))
								.subscribe(si -> {
									// Subscribed before init(si) is called, so the value that call
									// produces is not missed. skip(1) drops the first emission,
									// and the next one becomes the playback stream info.
									getUrlCenter().streamInfoWithUrl()
											.skip(1)
											.first()
											.compose(
													bindUntilEvent(FragmentEvent.PAUSE))
											.subscribe(newSi -> {
												getPlaybackCenter()
														.setStreamInfo(newSi);
											});
									Tools.pathStreamInfoFromSchedule(si,
											program);
									si.setStartIndent(0);
									getUrlCenter().init(si);
								});
					}
				});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			lvSchedule.setNestedScrollingEnabled(true);
		}

		// Shows the progress indicator only on first creation, not when the view is restored from
		// saved state.
		if (savedInstanceState == null) {
			setProgressVisible(true);
		}

		// Null lists are filtered out, so updates for other days leave this list untouched.
		// distinctUntilChanged ignores a re-emitted unchanged list.
		getPlaybackScheduleCenter()
				.epgUpdated()
				.map(map -> map.get(formattedDay))
				.filter(list -> null != list)
				.distinctUntilChanged()
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
				.subscribe(list -> {
					// Any successful list hides the error view again.
					llErrorLoading.setVisibility(View.GONE);
					setProgressVisible(false);
					mAdapter.rewrite(list);
					if (null != mAdapter && 0 != mAdapter.getCount()) {
						int pos = getLivePosition();
						lvSchedule.requestFocusFromTouch();
						lvSchedule.setSelection(pos);
					}
				});
		// status 10 keeps the refresh indicator on, 12 shows the error view
		getPlaybackScheduleCenter()
				.status()
				.skip(1)
				.map(map -> map.get(formattedDay) != null ? map
						.get(formattedDay)
						: NetScheduleCenter.STATE_LOADING)
				.distinctUntilChanged()
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
				.subscribe(state -> {
					// A day missing from the status map counts as loading, so the indicator stays
					// on until the center reports this day. The first status value is skipped.
					swipeLayout
							.setRefreshing(NetScheduleCenter.STATE_LOADING == state);
					if (NetScheduleCenter.STATE_FAIL == state) {
						// Focus moves to the retry button so it can be pressed without touch.
						llErrorLoading.setVisibility(View.VISIBLE);
						btnRefresh.requestFocus();
					}
				});
	}

	@Override
	public void setProgressVisible(boolean visible) {
		// The swipe layout's indicator serves as the fragment's progress display.
		swipeLayout.setRefreshing(visible);
	}

	/**
	 * Returns the index of the first live item, or 0 when there is none or the list is empty. For
	 * example, with past, past, live, future it returns 2.
	 */
	private int getLivePosition() {
		int pos = 0;
		if (mAdapter.getCount() > 0) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (mAdapter.getItems().get(i).isLive()) {
					pos = i;
					break;
				}
			}
		}
		return pos;
	}
}
