/*
 * Shows the channels of one group in a list. A swipe asks for that group's channels to be
 * reloaded, and tapping a channel turns it into live stream info that is sent for URL resolution.
 * The resolved stream then goes to the playback center. For protected channels, the stored first
 * PIN is used if there is one; otherwise a support activity is opened, and its result in
 * onActivityResult resumes the same path. Loading flags, channel lists and wrong-code errors come
 * from shared centers through subscriptions bound to fragment lifecycle events.
 */
package com.symevio.fragments.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.symevio.R;
import com.symevio.activities.TvPlaySupportActivity;
import com.symevio.base.adapters.MiniChannelsAdapter;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.UI;
import com.symevio.base.ui.TvFragment;
import com.symevio.base.warnings.BaseException;
import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@SuppressWarnings("FieldCanBeLocal")
public class TvPlayerGroupFragment extends TvFragment {
    private MiniChannelsAdapter mChannelsAdapter;
    private int mGroupId;

    private ListView lvChannels;
    private SwipeRefreshLayout swipeLayout;

    private static final String ARG_GROUP_INDEX = "ARG_GROUP_INDEX";

    /**
     * The spinner is hidden at once; the groupLoading subscription sets it again from the center's
     * flag for this group.
     */
    private final SwipeRefreshLayout.OnRefreshListener swipeListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            swipeLayout.setRefreshing(false);
            // A group id of -1 means no group, so no reload is requested.
            if (-1 != mGroupId) {
                getChannelCenter().obtainChannelsByGroup(mGroupId);
            }
        }
    };

    public static TvPlayerGroupFragment newInstance(int groupIndex) {
        TvPlayerGroupFragment f = new TvPlayerGroupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP_INDEX, groupIndex);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 when the key is absent, so a fragment built without newInstance
        // shows the first group.
        mGroupId = getArguments().getInt(ARG_GROUP_INDEX);

        mChannelsAdapter = new MiniChannelsAdapter(getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeLayout = UI.get(view, R.id.swipe_container);
        swipeLayout.setOnRefreshListener(swipeListener);
        swipeLayout.setColorSchemeResources(R.color.accent);

        lvChannels = (ListView) view.findViewById(R.id.lvChannels);
        lvChannels.setAdapter(mChannelsAdapter);
        lvChannels.setItemsCanFocus(true);
        lvChannels.setSelector(R.drawable.selector_light);
        // The tapped row's channel is parsed into stream info and marked live before deciding
        // whether a PIN is needed.
        lvChannels.setOnItemClickListener((parent, itemView, position, id) -> {
            Observable.just(position)
                    .map((pos) -> mChannelsAdapter.getItem(pos))
                    .map((channel) -> StreamInfo.parseChannel(channel))
                    .map((si) -> {
                        si.setLive(true);
                        return si;
                    })
                    .subscribe((streamInfo) -> {
                        if (streamInfo.isProtected()) {
                            if (!TextUtils.isEmpty(getAppSettings().getPin1())) {
                                // The listener is subscribed before init() so it sees the result
                                // that init() produces. skip(1) drops the first emission and
                                // first() takes only the next one. Binding until PAUSE drops a
                                // result that arrives after the fragment pauses.
                                getUrlCenter().streamInfoWithUrl().skip(1).first().compose(bindUntilEvent(FragmentEvent.PAUSE)).subscribe((newSi) -> getPlaybackCenter().setStreamInfo(newSi));
                                streamInfo.setPin(getAppSettings().getPin1());
                                getUrlCenter().init(streamInfo);
                            } else {
                                // Without a stored PIN, the stream info is parked in the playback
                                // center for onActivityResult to collect after the PIN activity
                                // returns.
                                getPlaybackCenter().setTemporaryStreamInfo(streamInfo);
                                TvPlaySupportActivity.startActivity(this, true, false);
                            }
                        } else {
                            getUrlCenter().streamInfoWithUrl().skip(1).first().compose(bindUntilEvent(FragmentEvent.PAUSE)).subscribe((newSi) -> getPlaybackCenter().setStreamInfo(newSi));
                            getUrlCenter().init(streamInfo);
                        }
                    });
        });

        getChannelCenter().groupLoading()
                .map(loadings -> {
                    // A group with no entry in the map counts as loading (true), so the spinner
                    // shows until the center reports otherwise.
                    return loadings.get(mGroupId) != null ? loadings.get(mGroupId) : true;
                })
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(loading -> swipeLayout.setRefreshing(loading));

        // skip(1) ignores the first emission, and only wrong-code errors become a warning here.
        getErrorCenter().unspecifiedError().skip(1)
                .filter(e -> BaseException.CODE_WRONG_CODE == e.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> showWarning(UI.errorMessage(getActivity(), e.getCode())));

        // distinctUntilChanged keeps an unchanged list for this group from rewriting the adapter
        // and moving focus back to the top.
        getChannelCenter().channels()
                .map(groups -> groups.get(mGroupId))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(channelElements -> {
                    mChannelsAdapter.rewrite(channelElements);
                    // After each rewrite, focus and selection move to the first row so the list
                    // can be navigated at once.
                    focus();
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the PIN support activity continues playback; a cancelled
        // one leaves the parked stream info unused.
        if (RequestCodes.RC_PLAY_SUPPORT == requestCode && Activity.RESULT_OK == resultCode) {
            // first() reads the stream info parked before the activity started, and the entered
            // PIN is applied to it before URL resolution.
            getPlaybackCenter().temporaryStreamInfo().first().observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe((si) -> {
                getUrlCenter().streamInfoWithUrl().skip(1).first().compose(bindUntilEvent(FragmentEvent.PAUSE)).subscribe((newSi) -> getPlaybackCenter().setStreamInfo(newSi));

                String pinCode = data.getStringExtra("ARG_PIN_CODE");
                si.setPin(pinCode);
                getUrlCenter().init(si);
            });
        }
    }

    private void focus() {
        // Views may not exist yet or the list may be empty, and then there is no row to select.
        if (null == lvChannels || null == mChannelsAdapter || 0 == mChannelsAdapter.getCount()) {
            return;
        }
        lvChannels.requestFocusFromTouch();
        lvChannels.setSelection(0);
    }
}
