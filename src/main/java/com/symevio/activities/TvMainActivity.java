package com.symevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import com.symevio.R;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.MonsterChannelsGroup;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.ui.TvBrowseFragment;
import com.symevio.classes.ChannelPresenter;
import com.symevio.classes.TVTools;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The TV home: one row of channel cards per group, then a row with settings and account. The
 * search orb opens TvSearchActivity.
 */
public class TvMainActivity extends TvActivity {

    public static void startActivity(TvHelloActivity activity) {
        activity.startActivity(new Intent(activity, TvMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MainFragment())
                    .commit();
        }
    }

    public static class MainFragment extends TvBrowseFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setTitle(getString(R.string.app_name));
            setOnSearchClickedListener(v -> TvSearchActivity.startActivity(getActivity()));
            setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
                if (item instanceof ChannelElement) {
                    onChannelClicked((ChannelElement) item);
                } else if (Integer.valueOf(R.string.tv_main_settings).equals(item)) {
                    TvSettingsActivity.startActivity(getActivity());
                } else if (Integer.valueOf(R.string.tv_main_account).equals(item)) {
                    // Comes back under request code 6 (RequestCodes.RC_PROFILE).
                    TvAccountActivity.startActivity(getActivity());
                }
            });

            // Every non-null group list rebuilds the rows.
            getChannelCenter().allGroups()
                    .filter(PojoUtils::isNotNull)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(this::makeRows);
        }

        private void makeRows(List<MonsterChannelsGroup> groups) {
            final ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
            final ChannelPresenter channelPresenter = new ChannelPresenter();
            for (MonsterChannelsGroup group : groups) {
                final ArrayObjectAdapter cards = new ArrayObjectAdapter(channelPresenter);
                cards.addAll(0, group.getChannels());
                rows.add(new ListRow(new HeaderItem(group.getId(), group.getTitle()), cards));
            }

            final ArrayObjectAdapter actions = new ArrayObjectAdapter(new ActionPresenter());
            actions.add(R.string.tv_main_settings);
            actions.add(R.string.tv_main_account);
            rows.add(new ListRow(new HeaderItem(getString(R.string.tv_main_more)), actions));

            setAdapter(rows);
        }

        /**
         * As in TvSearchChannelsFragment: a channel with EPG opens its schedule unless the show-EPG
         * preference is off; otherwise it is selected and playback is offered.
         */
        private void onChannelClicked(ChannelElement channel) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final boolean showEPG = pref.getBoolean(getString(R.string.pref_key_show_epg), true);

            if (channel.hasEPG() && showEPG) {
                TvScheduleActivity.startActivity((TvActivity) getArchitect(), channel);
            } else {
                getSovokCenter().selectChannel(channel);
                TVTools.showPlaySupport(this, channel, null);
            }
        }

        /**
         * Request 9 (play support) goes on to the stream resolver with the selected channel, live;
         * request 10 (stream resolver) shows its error code, as TvScheduleFragment does.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if ((RequestCodes.RC_PLAY_SUPPORT == requestCode) && (Activity.RESULT_OK == resultCode)) {
                TVTools.showStreamResolver(this, data, getSovokCenter().selectedChannel(), null);
            } else if ((RequestCodes.RC_STREAM_RESOLVER == requestCode) && (Activity.RESULT_OK == resultCode)
                    && (data != null)
                    && data.hasExtra("ARG_ERROR_CODE")) {
                showWarning(UI.errorMessage(getActivity(), data.getIntExtra("ARG_ERROR_CODE", 0)));
            }
        }
    }

    /**
     * A focusable text card for the items of the last row, which are string resource ids.
     */
    static class ActionPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(313, 176));
            view.setGravity(Gravity.CENTER);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.default_background));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText((Integer) item);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }
}
