/*
 * Shows one channel's schedule as a pager of days, with tappable previous and next day labels and
 * a favourite star in the menu. onCreate first subscribes to the channel and day streams of
 * getScheduleCenter(), then hands it the channel from the intent last, so later emissions find
 * their subscribers in place. A day list fills the adapter, jumps to page 6 and feeds the date to
 * ScheduleController, whose listener rewrites the three labels; each page change repeats that and
 * sets the active day. Star taps flow through mFavorite, which is debounced before the schedule
 * center toggles the favourite.
 */
package com.symevio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.symevio.R;
import com.symevio.adapters.SchedulePagerAdapter;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.ScheduleController;
import com.symevio.base.classes.UI;
import com.symevio.base.interfaces.AppBarExpander;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.ui.BaseSupportFragment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class ScheduleActivity extends BaseActivity implements AppBarExpander {

    private static final String ARG_CHANNEL = "ARG_CHANNEL";

    private SchedulePagerAdapter pagerAdapter;
    private ScheduleController mSchController;

    private View llSlider;
    private AppBarLayout appbar;
    private ViewPager pager;

    private TextView tvToday;
    private TextView tvYesterday;
    private TextView tvTomorrow;

    private Menu menu;
    private Subscription mFavoriteSubscription;

    /**
     * Starts for result with RC_SCHEDULE, passing the channel as a serializable extra that
     * onCreate reads back, then logs a content view with the channel's id and name, so channel
     * must not be null.
     */
    public static void startActivity(BaseSupportFragment fragment, ChannelElement channel) {
        Intent intent = new Intent(fragment.getActivity(), ScheduleActivity.class);
        intent.putExtra(ARG_CHANNEL, channel);

        fragment.startActivityForResult(intent, RequestCodes.RC_SCHEDULE);

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Schedule")
                .putContentType("Visit activity")
                .putCustomAttribute("Channel id", channel.getId())
                .putCustomAttribute("Channel name", channel.getName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pagerAdapter = new SchedulePagerAdapter(getSupportFragmentManager(), false);
        // mSchListener is a field initializer, so it is already set when onCreate runs and the
        // controller never gets null.
        mSchController = new ScheduleController(mSchListener);

        appbar = (AppBarLayout) findViewById(R.id.appbar);
        llSlider = findViewById(R.id.llSlider);

        tvToday = (TextView) findViewById(R.id.tvToday);
        tvYesterday = (TextView) findViewById(R.id.tvYesterday);
        tvTomorrow = (TextView) findViewById(R.id.tvTomorrow);

        pager = (ViewPager) findViewById(R.id.container);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);

        // Each label shifts the pager by one page, and onPageSelected then updates the labels and
        // active day; ViewPager clamps an index past either end, so tapping yesterday on page 0
        // stays on page 0.
        tvYesterday.setOnClickListener((view) -> pager.setCurrentItem(pager.getCurrentItem() - 1));

        tvTomorrow.setOnClickListener((view) -> pager.setCurrentItem(pager.getCurrentItem() + 1));

        // default is hidden
        UI.hide(llSlider);

        setProgressVisible(true);

        // skip(1) drops the first emission, so only values that arrive later reach the title, the
        // star icon and the local favourite flag.
        getScheduleCenter().channel().skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((channel) -> {
                    getSupportActionBar().setTitle(channel.getName());
                    // The icon, and mFavorite through the debounced chain, follow the channel;
                    // that value equals the channel's own, so the filter drops it and no toggle
                    // runs.
                    updateFavoriteUnsafe(channel.isFavorite());
                    mFavorite.onNext(channel.isFavorite());
                });

        getScheduleCenter().days().skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((dates) -> {
                    setProgressVisible(false);

                    UI.show(llSlider);

                    pagerAdapter.setItems(dates);
                    pagerAdapter.notifyDataSetChanged();

                    // Opens on page 6 and updates the controller directly from that same index
                    // rather than relying on the page-change callback.
                    pager.setCurrentItem(6);

                    final Date source = pagerAdapter.getItemSource(6);

                    mSchController.update(source);
                });

        // skip(1) drops the initial false of mFavorite. Taps within 250 ms of each other collapse
        // into one value, and toggleFavorite runs only when it differs from the channel's. debounce
        // emits off the main thread, hence observeOn. This subscription is not bound to the
        // lifecycle, so onDestroy must unsubscribe it.
        mFavoriteSubscription = mFavorite.skip(1)
                .debounce(250, TimeUnit.MILLISECONDS)
                .filter(isFavorite -> isFavorite != getScheduleCenter().channel().toBlocking().first().isFavorite())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((aBoolean) -> getScheduleCenter().toggleFavorite());

        // Set last so the subscriptions above are already listening when the channel and days
        // change.
        getScheduleCenter().setChannel((ChannelElement) getIntent().getSerializableExtra(ARG_CHANNEL));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mFavoriteSubscription != null && !mFavoriteSubscription.isUnsubscribed()) {
            mFavoriteSubscription.unsubscribe();
        }
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_schedule;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedule_activity, menu);

        // Kept so updateFavoriteUnsafe can reach the star item; before this it does nothing.
        this.menu = menu;

        // first() takes one channel value and sets the star once, now that the menu exists.
        getScheduleCenter().channel().first()
                .map(ChannelElement::isFavorite)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((this::updateFavoriteUnsafe));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two handled items; any other id falls through to the superclass.
        boolean changed = true;

        switch (item.getItemId()) {
            case R.id.menu_action_refresh_schedule:
                getScheduleCenter().refresh();
                break;
            case R.id.menu_action_set_favorite:
                // mFavorite starts at false, so getValue() never returns null here. Two taps
                // within 250 ms go false to true to false; debounce emits only false, and if the
                // channel is not a favourite the filter drops it, so nothing toggles.
                boolean isFavorite = !mFavorite.getValue();

                mFavorite.onNext(isFavorite);
                updateFavoriteUnsafe(isFavorite);
                break;
            default:
                changed = false;
        }

        return changed || super.onOptionsItemSelected(item);
    }

    @Override
    public void expandAppBar() {
        // Null check covers calls before onCreate has found the app bar.
        if (appbar != null) {
            appbar.setExpanded(true, true);
        }
    }

    @Override
    public void collapseAppBar() {
        if (appbar != null) {
            appbar.setExpanded(false, true);
        }
    }

    /**
     * Holds the star state the user last chose, which may run ahead of the channel until the
     * debounced toggle goes through.
     */
    private final BehaviorSubject<Boolean> mFavorite = BehaviorSubject.create(false);

    /**
     * Only changes the icon; a no-op until onCreateOptionsMenu has stored the menu.
     */
    final void updateFavoriteUnsafe(boolean isFavorite) {
        if (menu != null) {
            menu.findItem(R.id.menu_action_set_favorite).setIcon(isFavorite ? R.drawable.ic_action_toggle_star : R.drawable.ic_action_toggle_star_outline);
        }
    }

    private final ScheduleController.OnChangeListener mSchListener = new ScheduleController.OnChangeListener() {

        @Override
        public void onChangedSelectedDate(ScheduleController instance) {
            tvToday.setText(instance.getToday());
            tvYesterday.setText(instance.getYesterday());
            tvTomorrow.setText(instance.getTomorrow());
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            final Date selected = pagerAdapter.getItemSource(position);

            mSchController.update(selected);

            getScheduleCenter().setActiveDay(pagerAdapter.getDayByPosition(position));
        }
    };
}
