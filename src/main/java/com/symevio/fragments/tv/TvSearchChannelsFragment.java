/*
 * Runs a Leanback channel search. Typed, submitted or spoken text goes into mSearchText, is
 * debounced, trimmed and deduplicated, and then goes to the channel center's findChannels. The
 * center's foundChannels stream is redrawn as one ListRow in mRowsAdapter, which the search
 * fragment reads through getResultsAdapter. Clicking a channel opens its schedule, or records it
 * as selected and starts play support. The play support and stream resolver replies then come back
 * through onActivityResult.
 */
package com.symevio.fragments.tv;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;

import com.symevio.R;
import com.symevio.activities.TvActivity;
import com.symevio.activities.TvScheduleActivity;
import com.symevio.base.App;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.ui.TvSearchFragment;
import com.symevio.classes.ChannelPresenter;
import com.symevio.classes.TVTools;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TvSearchChannelsFragment extends TvSearchFragment implements SearchFragment.SearchResultProvider {
    private static final String TAG = "SearchFragment";

    /**
     * The constant is true, so a cancelled or failed recognizer result always reaches the
     * hasResults check below.
     */
    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    private static final boolean DEBUG = App.isDev();

    /**
     * onActivityResult matches this request code to tell the speech recognizer's reply from the
     * play support and stream resolver replies.
     */
    private static final int REQUEST_SPEECH = 0x00000010;

    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Nothing is posted here in this class; onPause still drops any pending callbacks and messages
     * on it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set by the foundChannels subscriber. It is needed because the adapter holds a row even when
     * nothing was found.
     */
    private boolean mResultsFound = false;

    /**
     * A BehaviorSubject keeps the latest raw query. The results header reads it back with
     * getValue.
     */
    private final BehaviorSubject<String> mSearchText = BehaviorSubject.create("");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Debouncing by 500 ms collapses fast typing: "n", "ne", "new" entered within 500 ms of
        // each other trigger one search for "new". Trimming plus distinctUntilChanged means that
        // "new " after "new" causes no second search.
        mSearchText
                .debounce(500, TimeUnit.MILLISECONDS)
                .filter(PojoUtils::isNotNull)
                .map(String::trim)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(s -> getChannelCenter().findChannels(s));

        // This must exist before setSearchResultProvider, because the search fragment fetches it
        // through getResultsAdapter.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        if (DEBUG)
            Log.d(
                    TAG,
                    "User is initiating a search. Do we have RECORD_AUDIO permission? "
                            + hasPermission(Manifest.permission.RECORD_AUDIO)
            );

        // Without the microphone permission, the speech orb starts an external recognizer activity
        // instead. Its reply arrives in onActivityResult under REQUEST_SPEECH.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            if (DEBUG) Log.d(TAG, "Does not have RECORD_AUDIO, using SpeechRecognitionCallback");
            setSpeechRecognitionCallback(() -> {
                try {
                    startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);

                } catch (ActivityNotFoundException e) {
                    // If no recognizer app is installed, the failure is only logged and voice
                    // search does nothing.
                    Log.e(TAG, "Cannot find activity for speech recognizer", e);
                }
            });
        } else {
            if (DEBUG) Log.d(TAG, "We DO have RECORD_AUDIO");
        }

        // The first emission is skipped, so rows are built only from later emissions of the
        // stream.
        getChannelCenter()
                .foundChannels()
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(channelElements -> {
                    final int titleRes;
                    // When the result fails the check, the row is still added, with the "no
                    // results" header and no items.
                    if (PojoUtils.isNotNull(channelElements)) {
                        mResultsFound = true;
                        titleRes = R.string.search_results;

                    } else {
                        mResultsFound = false;
                        titleRes = R.string.no_search_results;
                    }

                    // The header uses the subject's current raw text. It can be untrimmed, and it
                    // can be newer than the query that produced these channels if the user typed
                    // since.
                    final HeaderItem header = new HeaderItem(0, getString(titleRes, mSearchText.getValue()));

                    ChannelPresenter channelPresenter = new ChannelPresenter();

                    final ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(channelPresenter);
                    // Testing mResultsFound in the loop condition keeps channelElements from being
                    // touched when the check above failed.
                    for (int j = 0; mResultsFound && j < channelElements.size(); j++) {
                        listRowAdapter.add(channelElements.get(j));
                    }

                    // Clearing before adding keeps the adapter at exactly one row, so each search
                    // result replaces the previous one.
                    mRowsAdapter.clear();

                    final ListRow row = new ListRow(header, listRowAdapter);
                    mRowsAdapter.add(row);
                });
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The recognizer's result intent becomes the query, and passing true
                        // submits it, so it also reaches onQueryTextSubmit.
                        setSearchQuery(data, true);
                        break;

                    default:
                        if (FINISH_ON_RECOGNIZER_CANCELED) {
                            // Focus moves to the speech orb only when no results are showing. When
                            // results exist, focus stays where it is.
                            if (!hasResults()) {
                                if (DEBUG) Log.v(TAG, "Voice search canceled");
                                // Close onscreen keyboard if it is the active one.
                                getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
                            }
                        }
                        break;
                }
                break;

            case RequestCodes.RC_PLAY_SUPPORT:
                // Play support answered: the selected channel goes on to the stream resolver, live.
                if (Activity.RESULT_OK == resultCode) {
                    // The channel comes from the selectChannel call made in the click listener
                    // before play support was started.
                    TVTools.showStreamResolver(this, data, getSovokCenter().selectedChannel(), null);
                }
                break;

            case RequestCodes.RC_STREAM_RESOLVER:
                // The stream resolver answers only with an error code.
                if (Activity.RESULT_OK == resultCode && data != null && data.hasExtra("ARG_ERROR_CODE")) {
                    // The default 0 is never used, because hasExtra is checked first.
                    showWarning(UI.errorMessage(getActivity(), data.getIntExtra("ARG_ERROR_CODE", 0)));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Each keystroke is forwarded; throttling is left to the debounce in onCreate.
        mSearchText.onNext(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submit goes through the same pipeline. Resubmitting the same trimmed text as the last
        // search is suppressed by distinctUntilChanged.
        mSearchText.onNext(query);
        return true;
    }

    public boolean hasResults() {
        // Both conditions are needed, because a "no results" row still makes the adapter size 1.
        return mRowsAdapter.size() > 0 && mResultsFound;
    }

    private boolean hasPermission(final String permission) {
        final Context context = getActivity();
        // This asks the PackageManager whether this app's package holds the permission. It needs
        // an attached activity, because getActivity supplies the context.
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                permission, context.getPackageName());
    }

    public void focusOnSearch() {
        getView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    /**
     * Handles clicks on result items; anything that is not a ChannelElement is ignored.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof ChannelElement) {
                ChannelElement channel = (ChannelElement) item;
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // When the user has never set the preference, the schedule is shown by default.
                final boolean showEPG = pref.getBoolean(getString(R.string.pref_key_show_epg), true);

                if (channel.hasEPG() && showEPG) {
                    // The host activity is cast to TvActivity, so this fragment must be hosted by
                    // one.
                    TvScheduleActivity.startActivity((TvActivity) getArchitect(), channel);

                } else {
                    // The channel is stored before play support starts, because the
                    // RC_PLAY_SUPPORT branch of onActivityResult reads it back with
                    // selectedChannel.
                    getSovokCenter().selectChannel(channel);
                    TVTools.showPlaySupport(TvSearchChannelsFragment.this, channel, null);
                }
            }
        }
    }
}
