/*
 * Lets the user pick an audio track from a list and sends the choice to the playback center.
 * Callers build arguments with Builder, which stores the current track id and the track list as
 * Gson JSON, then call showDialog. On first creation the list is parsed from the arguments and the
 * current track is marked selected. After recreation, the adapter items are restored from JSON
 * written in onSaveInstanceState. The adapter is created in onCreate, before onCreateDialog and
 * the click listener use it.
 */
package com.symevio.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symevio.R;
import com.symevio.base.adapters.AudioTrackAdapter;
import com.symevio.base.classes.TrackDescription;
import com.symevio.base.classes.UI;

import java.util.List;

public class AudioTrackDialog extends BaseDialogFragment {

    private static final String ARG_CURRENT_TRACK = "ARG_URL";
    private static final String ARG_TRACKS_LIST = "ARG_TRACKS_LIST";

    private static final String TAG = "AudioTrackDialog";

    private AudioTrackAdapter mAdapter;

    /**
     * Marks the tapped row checked, sends ACTION_CHANGE_TRACK with that item's id to the playback
     * center, then closes the dialog.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mAdapter.setChecked(position);
            getPlaybackCenter().sendAction("ACTION_CHANGE_TRACK", mAdapter.getItem(position).getId());
            dismiss();
        }
    };

    public static class Builder {
        private int currentTrackId;

        private List<TrackDescription> items;

        public Builder setCurrentTrack(int id) {
            currentTrackId = id;
            return this;
        }

        public  Builder setTracksList(List<TrackDescription> tracks) {
            items = tracks;
            return this;
        }

        public Bundle build(){
            Bundle b = new Bundle();
            b.putInt(ARG_CURRENT_TRACK, currentTrackId);
            // The explicit TypeToken keeps the element type for serialization. A null list is
            // written as JSON null, which getTracks later parses back to null.
            b.putString(ARG_TRACKS_LIST, new Gson().toJson(items, new TypeToken<List<TrackDescription>>(){ }.getType()));
            return b;
        }
    }


    /**
     * Does nothing if a dialog already exists under TAG, so repeated calls don't stack dialogs.
     * Null parameters become an empty Bundle; then getTracks returns null and the current id
     * defaults to 0.
     */
    public static void showDialog(FragmentManager manager, Bundle parameters) {
        Fragment used = manager.findFragmentByTag(TAG);
        if (used == null){
            AudioTrackDialog dialog = new AudioTrackDialog();

            dialog.setArguments(parameters == null ? new Bundle() : parameters);

            dialog.setCancelable(true);
            dialog.show(manager, TAG);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new AudioTrackAdapter(getActivity());
    }

    @Override
    @SuppressLint("InflateParams")
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_audio_track, null);
        ListView listView = UI.get(view, R.id.lvList);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(itemClickListener);

        // savedInstanceState is null only on first creation, so only then are the arguments the
        // source of the list.
        if (savedInstanceState == null) {
            List<TrackDescription> list = getTracks();
            // arguments may carry no track list
            if (list != null) {
                for (TrackDescription item : list) {
                    // Every item whose id equals the current id is selected, so duplicate ids all
                    // end up selected.
                    if (getCurrentTrackId() == item.getId()) {
                        item.setSelected(true);
                    }
                }
                mAdapter.rewrite(list);
            }
        } else if (savedInstanceState.containsKey("ARG_JSON")) {
            String json = savedInstanceState.getString("ARG_JSON");
            List<TrackDescription> tracks = new Gson().fromJson(json, new TypeToken<List<TrackDescription>>(){}.getType());
            mAdapter.rewrite(tracks);
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reports RESULT_CANCELED to the target fragment, if one was set, passing the activity's
        // intent as the data.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
        }
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty adapter is saved, which is why onCreateDialog checks containsKey before
        // restoring.
        if (mAdapter.getCount() > 0) {
            String json = new Gson().toJson(mAdapter.getItems());
            outState.putString("ARG_JSON", json);
        }
    }

    private int getCurrentTrackId() {
        return getArguments().getInt(ARG_CURRENT_TRACK);
    }

    private List<TrackDescription> getTracks() {
        String json = getArguments().getString(ARG_TRACKS_LIST);
        return new Gson().fromJson(json, new TypeToken<List<TrackDescription>>(){}.getType());
    }
}
