/*
 * Shows a day-by-day schedule pager with yesterday, today and tomorrow labels above it. When the
 * playback schedule center emits a non-null day list, the adapter is filled, page 6 is selected
 * and its date goes to the schedule controller. The controller's listener rewrites the three
 * labels. Each page change also sets the center's active day. Root padding starts at the system
 * bar heights, then animates to zero after a short delay. Archive-not-found errors hide the
 * progress view and show a warning.
 */
package com.symevio.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.adapters.SchedulePagerAdapter;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.ScheduleController;
import com.symevio.base.classes.UI;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.base.utils.PixelUtils;
import com.symevio.base.warnings.BaseException;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PlayerScheduleNavigatorFragment extends BaseSupportFragment {
	private ViewPager pager;
	private SchedulePagerAdapter pagerAdapter;

	private TextView tvYesterday;
	private TextView tvToday;
	private TextView tvTomorrow;

	private ScheduleController mSchController;
	private View rootView;
	private View progress;
	private int mTopPadding;
	private int mBottomPadding;

	// Shrinks the root padding from the system bar sizes down to zero.
	private final Animation paddingAnimation = new Animation() {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Reads the paddings set in onViewCreated. With mTopPadding 72, interpolatedTime 0.5
			// gives 36 and 1.0 gives 0, so the animation ends with no padding.
			int topStep = (int) (mTopPadding - (mTopPadding * interpolatedTime));
			int bottomStep = (int) (mBottomPadding - (mBottomPadding * interpolatedTime));
			rootView.setPadding(0, topStep, 0, bottomStep);
			rootView.requestLayout();
		}
	};

	/**
	 * Reads the text views assigned in onViewCreated, so the controller must not report a change
	 * before the view exists.
	 */
	private final ScheduleController.OnChangeListener mSchListener = new ScheduleController.OnChangeListener() {
		@Override
		public void onChangedSelectedDate(ScheduleController instance) {
			tvToday.setText(instance.getToday());
			tvYesterday.setText(instance.getYesterday());
			tvTomorrow.setText(instance.getTomorrow());
		}
	};

	private final ViewPager.OnPageChangeListener pageChangeListener = new
			ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// Selecting a page sends its date to the controller, which refreshes the labels. It
			// also marks that day active in the center.
			Date selected = pagerAdapter.getItemSource(position);
			mSchController.update(selected);

			getPlaybackScheduleCenter().setActiveDay(pagerAdapter.getDayByPosition(position));
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before any view exists and kept across view recreation. The child fragment manager
		// lets the pages live as nested fragments.
		mSchController = new ScheduleController(mSchListener);
		pagerAdapter = new SchedulePagerAdapter(getChildFragmentManager(), true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_player_schedule, container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;

		final View llSlider = view.findViewById(R.id.llSlider);

		progress = view.findViewById(R.id.progress);

		tvToday = (TextView) view.findViewById(R.id.tvToday);
		tvYesterday = (TextView) view.findViewById(R.id.tvYesterday);
		tvTomorrow = (TextView) view.findViewById(R.id.tvTomorrow);

		pager = (ViewPager) view.findViewById(R.id.container);

		pager.addOnPageChangeListener(pageChangeListener);
		pager.setAdapter(pagerAdapter);

		// Each click moves one page back or forward. ViewPager clamps the index, so clicks at
		// either end leave the page where it is.
		tvYesterday.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() - 1));
		tvTomorrow.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));

		setProgressVisible(true);

		mTopPadding = PixelUtils.getStatusBarHeight(getActivity());
		// Bottom padding is zero in landscape when the smallest screen width is under 600dp.
		// Otherwise it uses the navigation bar height.
		mBottomPadding = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
				getResources().getConfiguration().smallestScreenWidthDp < 600) ? 0 :
				PixelUtils.getNavigationBarHeight(getActivity());
		view.setPadding(0, mTopPadding, 0, mBottomPadding);

		// skip(1) drops the first emitted error, so only later archive-not-found errors stop the
		// spinner and warn.
		getErrorCenter().unspecifiedError()
				.skip(1)
				.filter(e -> BaseException.CODE_ARCHIVE_NOT_FOUND == e.getCode())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(e -> {
					setProgressVisible(false);
					showWarning(UI.errorMessage(getActivity(), e.getCode()));
				});

		// Padding collapses over 200 ms, starting 300 ms after view creation. bindToLifecycle
		// drops the delayed start if the view is destroyed first.
		Observable.just(0)
				.delay(300, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(value -> {
					paddingAnimation.setDuration(200);
					view.startAnimation(paddingAnimation);

				});

		// Null lists are ignored, so the spinner stays until real days arrive.
		getPlaybackScheduleCenter().days()
				.filter(list -> PojoUtils.isNotNull(list))
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(list -> {
					setProgressVisible(false);

					UI.show(llSlider);

					pagerAdapter.setItems(list);
					pagerAdapter.notifyDataSetChanged();
					pager.setCurrentItem(6);
					// Updated directly because setCurrentItem(6) does not fire onPageSelected when
					// page 6 is already current.
					Date selected = pagerAdapter.getItemSource(6);
					mSchController.update(selected);
				});
	}

	@Override
	public void setProgressVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
		progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
