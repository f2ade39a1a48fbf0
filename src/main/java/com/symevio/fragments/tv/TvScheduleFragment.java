/*
 * Shows one day's TV programme list and drives it from the schedule center's observable streams.
 * The day number passed to newInstance is stored in the arguments and used as the key into the
 * per-day program and status maps the center emits. New program lists rewrite the adapter and
 * select the live program, status changes switch the progress and error views, and clicks on live
 * or archived programs start the play-support screen. Its OK result then opens the stream resolver
 * in onActivityResult. View subscriptions end at DESTROY_VIEW.
 */
package com.symevio.fragments.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.symevio.R;
import com.symevio.api.center.impl.NetScheduleCenter;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ProgramElement;
import com.symevio.base.ui.TvFragment;
import com.symevio.classes.ScheduleSimpleAdapter;
import com.symevio.classes.TVTools;
import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class TvScheduleFragment extends TvFragment {

    private static final String ARG_DAY = "ARG_DAY";

    /**
     * The day goes into the arguments rather than a field, so it survives the system recreating
     * the fragment and is read back in onViewCreated.
     */
    public static TvScheduleFragment newInstance(int formattedDay) {
        final TvScheduleFragment fragment = new TvScheduleFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_DAY, formattedDay);
        fragment.setArguments(args);
        return fragment;
    }

    private ListView lvSchedule;
    public ProgressBar progress;
    private RelativeLayout rlError;
    private Button btnRefresh;
    public ScheduleSimpleAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made in onCreate, not with the view, so its items outlive a destroyed
        // view; onViewCreated only reattaches it to the new ListView.
        mAdapter = new ScheduleSimpleAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_schedule, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int formattedDay = getArguments().getInt(ARG_DAY);

        lvSchedule = UI.get(view, R.id.lvSchedule);
        progress = UI.get(view, R.id.progress);
        rlError = UI.get(view, R.id.rlError);
        btnRefresh = UI.get(view, R.id.btnRefresh);
        lvSchedule.setAdapter(mAdapter);
        lvSchedule.setItemsCanFocus(true);
        lvSchedule.setSelector(R.drawable.selector_light);

        // Refresh only asks the center to reload this day; the result comes back through the
        // epgUpdated and status subscriptions below, not through a callback.
        btnRefresh.setOnClickListener((v) -> getScheduleCenter().obtainEPG(formattedDay));

        // Hidden by default because the status subscription skips its first value, so nothing else
        // sets this view until the status changes.
        UI.gone(rlError);

        // A click maps its position to a program and drops it unless the program is archived or
        // live, so other rows do nothing. withLatestFrom only emits if the channel stream has
        // already produced a value when the click is handled; otherwise the click is silently
        // lost.
        lvSchedule.setOnItemClickListener((AdapterView<?> adapterView, View v, int i, long l) ->
            Observable.just(i)
                        // Position -> ProgramElement
                        .map(pos -> mAdapter.getItem(pos))
                        // Ignore selection when user selects no-archive and not current program
                        .filter(program -> program.isArchive() || program.isLive())
                        .withLatestFrom(
                                getScheduleCenter().channel().first(),
                                (program, channel) -> new Pair<>(program, channel)
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(
                                pair -> {
                                    final ProgramElement program = pair.first;
                                    final ChannelElement channel = pair.second;

                                    // The chosen program is stored in the center before play
                                    // support opens, because onActivityResult reads it back from
                                    // program() rather than from the click.
                                    getScheduleCenter().setProgram(program);
                                    TVTools.showPlaySupport(this, channel, program);
                                }
                        )
        );

        // Each emission is a map of day to program list; only this fragment's day is taken, and an
        // equal repeated list is not redrawn.
        getScheduleCenter().epgUpdated()
                // Obtain list for current day
                .map(map -> map.get(formattedDay))
                // Skip null values
                .filter(list -> list != null)
                // Skip same values
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(
                        list -> {

                            // Data arriving hides the progress bar even if the status stream has
                            // not yet reported completion.
                            setProgressVisible(false);
                            mAdapter.rewrite(list);

                            if (mAdapter == null || mAdapter.getCount() == 0) {
                                return;
                            }
                            // Leaving touch mode first makes the selector highlight visible;
                            // selection falls back to row 0 when nothing is live.
                            int pos = getLivePosition();
                            lvSchedule.requestFocusFromTouch();
                            lvSchedule.setSelection(pos);

                        }
                );

        // A page made after its day was already loaded (11) missed that update: the center
        // sends it again from its cache.
        getScheduleCenter().status().first()
                .filter(map -> Integer.valueOf(NetScheduleCenter.STATE_DONE).equals(map.get(formattedDay)))
                .subscribe(map -> getScheduleCenter().setActiveDay(formattedDay));

        // The first status value is skipped here because the cached state is handled by the check
        // above; a day missing from the map counts as loading, so the spinner shows until the
        // center records it.
        getScheduleCenter().status()
                // Skip first value
                .skip(1)
                // Obtain status of current day for this fragment
                .map(map -> (map.get(formattedDay) != null ? map.get(formattedDay) : NetScheduleCenter.STATE_LOADING))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(
                        (Integer status) -> {
                            setProgressVisible(NetScheduleCenter.STATE_LOADING == status);

                            // On failure focus moves to the refresh button so a remote-control
                            // user can retry directly.
                            if (NetScheduleCenter.STATE_FAIL == status) {
                                UI.show(rlError);
                                btnRefresh.requestFocus();
                            } else {
                                UI.gone(rlError);
                            }
                        }
                );

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful play-support result pairs the first channel and program the center holds
        // and passes them with the returned intent to the stream resolver.
        if ((RequestCodes.RC_PLAY_SUPPORT == requestCode) && (Activity.RESULT_OK == resultCode)) {
            Observable.combineLatest(
                    getScheduleCenter().channel().first(),
                    getScheduleCenter().program().first(),
                    (Pair::new)
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(
                            pair -> TVTools.showStreamResolver(this, data, pair.first, pair.second)
                    );
        }
        else if ((RequestCodes.RC_STREAM_RESOLVER == requestCode) && (Activity.RESULT_OK == resultCode)
                && (data != null)
                && data.hasExtra("ARG_ERROR_CODE")) {

            // An OK resolver result may still carry an error code, which is turned into warning
            // text instead of starting playback.
            final Bundle extras = data.getExtras();
            showWarning(UI.errorMessage(getActivity(), extras.getInt("ARG_ERROR_CODE")));
        }
    }

    /**
     * Returns the index of the first live program, or 0 if none is live; for items [archived,
     * archived, live, future] it returns 2.
     */
    private int getLivePosition() {
        int currentPosition = 0;
        if(mAdapter.getCount() > 0) {
            for(int j = 0; j < mAdapter.getCount(); j++) {
                if (mAdapter.getItems().get(j).isLive()) {
                    currentPosition = j;
                    break;
                }
            }
        }
        return currentPosition;
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE so the hidden bar takes no layout space.
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


}
