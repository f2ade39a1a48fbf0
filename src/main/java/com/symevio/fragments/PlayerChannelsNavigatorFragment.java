/*
 * Shows the player's channel groups as a tabbed pager, with a spinner until the groups arrive.
 * When the view is created, the root view is padded by the status-bar height at the top and the
 * navigation-bar height at the bottom. After 300 ms, an animation shrinks both paddings to zero
 * over 200 ms. Each group list from the channel center rebuilds the pager. Page selections are
 * written back to the channel center, and its stored page is reselected on every rebuild.
 */
package com.symevio.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.symevio.R;
import com.symevio.adapters.GroupsPagerAdapter;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.ChannelsGroup;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.base.utils.PixelUtils;
import com.symevio.base.warnings.BaseException;
import com.symevio.base.widgets.SlidingTabLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PlayerChannelsNavigatorFragment extends BaseSupportFragment {
    private GroupsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;

    private MaterialProgressBar progress;
    private View rootView;
    private int mTopPadding;
    private int mBottomPadding;

    /**
     * Shrinks the padding linearly: with a top padding of 48 px, interpolatedTime 0.5 gives
     * (int)(48 - 24) = 24, and 1.0 gives 0. It reads rootView and both padding fields, so it may
     * only run after onViewCreated has set them.
     */
    private final Animation paddingAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            int newPaddingTop = (int) (mTopPadding - (mTopPadding * interpolatedTime));
            int newPaddingBottom = (int) (mBottomPadding - (mBottomPadding * interpolatedTime));
            rootView.setPadding(0, newPaddingTop, 0, newPaddingBottom);
            rootView.requestLayout();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance on the child fragment manager, so the same adapter is
        // reused if the view is recreated.
        mSectionsPagerAdapter = new GroupsPagerAdapter(getChildFragmentManager(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_channels, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        progress = (MaterialProgressBar) view.findViewById(R.id.progress);
        // The spinner stays up until makePager hides it on the first group list.
        setProgressVisible(true);

        mTopPadding = PixelUtils.getStatusBarHeight(getActivity());

        // Bottom padding is 0 in landscape when the smallest width is under 600dp, as on a phone
        // turned sideways; otherwise it is the navigation-bar height.
        mBottomPadding = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                getResources().getConfiguration().smallestScreenWidthDp < 600) ? 0 :
                PixelUtils.getNavigationBarHeight(getActivity());

        view.setPadding(0, mTopPadding, 0, mBottomPadding);

        // The single delayed item lets the padded layout show briefly before the animation starts;
        // bindToLifecycle keeps it from firing once the fragment's lifecycle has ended.
        Observable.just(0)
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(v -> {
                    paddingAnimation.setDuration(200);
                    view.startAnimation(paddingAnimation);
                });

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) view.findViewById(R.id.container);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the center's stored page in step, so the next makePager restores this tab.
                getChannelCenter().setPagePosition(position);
            }
        });
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
        // Every tab gets white, whatever its position.
        mSlidingTabLayout.setCustomTabColorizer(position -> ContextCompat.getColor(getActivity(), android.R.color.white));
        getChannelCenter().groups()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::makePager);
        // A held error is dropped first, so only code 19 raised from here on raises a warning.
        getErrorCenter().release();
        // Errors with any other code pass through here without a warning.
        getErrorCenter().unspecifiedError()
                .filter(errors -> BaseException.CODE_WRONG_CODE == errors.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(errors -> showWarning(UI.errorMessage(getActivity(), errors.getCode())));
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the main thread for each groups emission. The adapter is attached before its data is
     * replaced and the tabs are bound last, so the tabs are built from the new group list.
     */
    final void makePager(List<ChannelsGroup> channelsGroups) {
        setProgressVisible(false);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mSectionsPagerAdapter.rewrite(channelsGroups);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Restores the page last saved in the channel center, with a smooth scroll.
        mViewPager.setCurrentItem(getChannelCenter().getPagePosition(), true);
    }
}
