/*
 * Shows the channels of one group in a swipe-refreshable list and starts playback of a tapped
 * channel. The group index comes from the fragment arguments and keys both the per-group loading
 * flags and the per-group channel lists from the channel center, which drive the spinner and
 * refill the adapter. A tapped channel becomes a live StreamInfo. A protected channel either gets
 * the stored PIN or goes through PlaySupportActivity, whose result onActivityResult handles. In
 * every playback path the fragment subscribes to the URL center's next emission before calling
 * init, and forwards the resolved stream info to the playback center.
 */
package com.symevio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.symevio.R;
import com.symevio.activities.PlaySupportActivity;
import com.symevio.base.adapters.MiniChannelsAdapter;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.UI;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.base.warnings.BaseException;
import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PlayerGroupFragment extends BaseSupportFragment {

    private static final String ARG_GROUP_INDEX = "ARG_GROUP_INDEX";

    private ListView lvChannels;

    private int mGroupId;
    private MiniChannelsAdapter mChannelsAdapter;

    private SwipeRefreshLayout swipeLayout;
    private final SwipeRefreshLayout.OnRefreshListener swipeListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is switched off at once; the groupLoading subscription turns it back on
            // while the request is actually running.
            swipeLayout.setRefreshing(false);
            // A group id of -1 means there is no group to request, so the swipe does nothing more.
            if (-1 != mGroupId) {
                getChannelCenter().obtainChannelsByGroup(mGroupId);
            }
        }
    };

    /**
     * The index is kept in the arguments Bundle rather than a field so it survives when Android
     * recreates the fragment.
     */
    public static PlayerGroupFragment newInstance(int groupIndex) {
        PlayerGroupFragment fragment = new PlayerGroupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP_INDEX, groupIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments this throws, so instances must come from newInstance; a missing key
        // would yield group 0.
        mGroupId = getArguments().getInt(ARG_GROUP_INDEX);

        // The adapter is built here, not in onViewCreated, so it outlives view recreation and the
        // ListView is simply reattached to it.
        mChannelsAdapter = new MiniChannelsAdapter(getActivity(), false);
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
        lvChannels.setOnItemClickListener((parent, clickedView, position, id) -> {
            // For a tap at position 2, the adapter item at 2 is parsed into a StreamInfo and
            // marked live before the branch below.
            Observable.just(position)
                    .map(pos -> mChannelsAdapter.getItem(pos))
                    .map(element -> StreamInfo.parseChannel(element))
                    .map(si -> {
                        si.setLive(true);
                        return si;
                    })
                    .subscribe(streamInfo -> {
                        if (streamInfo.isProtected()) {
                            // A non-empty stored PIN lets the stream start directly; otherwise the
                            // user is sent to enter one.
                            if (!TextUtils.isEmpty(getAppSettings().getPin1())) {
                                // skip(1) drops the first emission and first() takes the next one,
                                // which is the result of the init call below, then unsubscribes; a
                                // pause cancels the wait.
                                getUrlCenter().streamInfoWithUrl()
                                        .skip(1)
                                        .first()
                                        .compose(bindUntilEvent(FragmentEvent.PAUSE))
                                        .subscribe(
                                                newSi -> getPlaybackCenter().setStreamInfo(newSi));
                                streamInfo.setPin(getAppSettings().getPin1());
                                getUrlCenter().init(streamInfo);
                            } else {
                                // The stream is parked in the playback center so onActivityResult
                                // can pick it up again after the PIN screen.
                                getPlaybackCenter().setTemporaryStreamInfo(streamInfo);
                                PlaySupportActivity.startActivity(this, true, false);
                            }
                        } else {
                            getUrlCenter().streamInfoWithUrl()
                                    .skip(1)
                                    .first()
                                    .compose(bindUntilEvent(FragmentEvent.PAUSE))
                                    .subscribe(newSi -> getPlaybackCenter().setStreamInfo(newSi));
                            getUrlCenter().init(streamInfo);
                        }
                    });
        });

        // The loading flag for this group drives the spinner; distinctUntilChanged avoids repeated
        // toggling, and the subscription ends with the view because it touches swipeLayout.
        getChannelCenter().groupLoading()
                .map(groups -> groups.get(mGroupId))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(loading -> swipeLayout.setRefreshing(loading));
        // errors
        getErrorCenter().unspecifiedError()
                .skip(1)
                .filter(e -> BaseException.CODE_WRONG_CODE == e.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> showWarning(UI.errorMessage(getActivity(), e.getCode())));
        // channels
        getChannelCenter().channels()
                .map(groups -> groups.get(mGroupId))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(list -> {
                    // Each new list for this group replaces the adapter contents, and the first
                    // row is then selected.
                    mChannelsAdapter.rewrite(list);
                    focus();
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RequestCodes.RC_PLAY_SUPPORT == requestCode && Activity.RESULT_OK == resultCode) {
            // first() reads the stream parked before PlaySupportActivity was started, and the same
            // subscribe-then-init order as the tap handler follows.
            getPlaybackCenter().temporaryStreamInfo()
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(si -> {
                        getUrlCenter().streamInfoWithUrl()
                                .skip(1)
                                .first()
                                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                                .subscribe(newSi -> getPlaybackCenter().setStreamInfo(newSi));
                        // The PIN entered on the support screen travels back in the result Intent
                        // under "ARG_PIN_CODE".
                        String pinCode = data.getStringExtra("ARG_PIN_CODE");
                        si.setPin(pinCode);
                        getUrlCenter().init(si);
                    });
        }
    }

    private void focus() {
        // An empty list or a missing view leaves focus alone; otherwise the list takes focus and
        // selects row 0.
        if (lvChannels != null && mChannelsAdapter != null && 0 != mChannelsAdapter.getCount()) {
            lvChannels.requestFocusFromTouch();
            lvChannels.setSelection(0);
        }
    }
}
