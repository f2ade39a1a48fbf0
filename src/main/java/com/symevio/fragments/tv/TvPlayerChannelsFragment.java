/*
 * Shows channel groups as swipeable tabbed pages, with a progress bar until the groups arrive.
 * onViewCreated wires the pager and tabs, then subscribes to the channel center's groups stream
 * twice. One subscription rebuilds the pager on each emission. The other asks for a reload when an
 * emission counts as empty under PojoUtils.isNull. The selected page index lives in the channel
 * center, so makePager can restore it after a rebuild. All subscriptions are bound to the fragment
 * lifecycle.
 */
package com.symevio.fragments.tv;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symevio.R;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.ChannelsGroup;
import com.symevio.base.ui.TvFragment;
import com.symevio.base.warnings.BaseException;
import com.symevio.base.widgets.SlidingTabLayout;
import com.symevio.classes.TvChannelsPagerAdapter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import rx.android.schedulers.AndroidSchedulers;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TvPlayerChannelsFragment extends TvFragment {

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private TvChannelsPagerAdapter mPageAdapter;
    private MaterialProgressBar progress;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so the same adapter is attached again
        // each time makePager runs.
        mPageAdapter = new TvChannelsPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_player_channels, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = (MaterialProgressBar) view.findViewById(R.id.progress);
        // Progress is shown before any subscription, and only makePager hides it.
        setProgressVisible(true);

        mViewPager = (ViewPager) view.findViewById(R.id.container);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                // The position is saved in the channel center, which makePager reads back through
                // getPagePosition.
                getChannelCenter().setPagePosition(position);
            }
        });

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
        // The colorizer ignores the position, so every tab gets the same white colour.
        mSlidingTabLayout.setCustomTabColorizer(position -> ContextCompat.getColor(getActivity(), android.R.color.white)
        );

        getChannelCenter().groups()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groups -> makePager(groups));

        // A held error is dropped first, so only errors with code 19 raised from here on produce a
        // warning.
        getErrorCenter().release();
        getErrorCenter().unspecifiedError()
                .filter(e -> BaseException.CODE_WRONG_CODE == e.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> showWarning(UI.errorMessage(getActivity(), e.getCode())));

        getChannelCenter().groups()
                .filter(groups -> PojoUtils.isNull(groups))
                .compose(bindToLifecycle())
                .subscribe(list -> {
                    setProgressVisible(true);
                    getChannelCenter().obtainGroups();
                });
    }

    @Override
    public void setProgressVisible(final boolean visible) {
        // GONE also removes the bar from layout, not only from view.
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    final void makePager(final List<ChannelsGroup> channelsGroups) {
        setProgressVisible(false);
        // The adapter is attached and refilled before setViewPager, so the tabs are built from the
        // new pages.
        mViewPager.setAdapter(mPageAdapter);
        mPageAdapter.rewrite(channelsGroups);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Restores the stored page with a smooth scroll; the index is the one saved by the page
        // listener.
        mViewPager.setCurrentItem(getChannelCenter().getPagePosition(), true);
    }
}
