/*
 * Lists the available audio tracks as guided-step actions and sends the chosen one to the playback
 * center. newInstance stores the current track and the serializable track list in the arguments.
 * onCreateActions reads them back and builds one action per track, using the track id as the
 * action id. onGuidedActionClicked maps a clicked id back to its track, so it depends on
 * mTracksList having been set in onCreateActions.
 */
package com.symevio.fragments.tv;

import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.symevio.R;
import com.symevio.base.classes.TrackDescription;
import com.symevio.base.ui.TvGuidedStepFragment;

import java.util.ArrayList;
import java.util.List;

public class TvAudioTracksFragment extends TvGuidedStepFragment {

    private static final String ARG_CURRENT_TRACK = "ARG_CURRENT_TRACK";
    private static final String ARG_TRACKS_LIST = "ARG_TRACKS_LIST";
    private int mCurrentTrack;
    private ArrayList<TrackDescription> mTracksList;

    public static GuidedStepFragment newInstance(final int currentTrack, final ArrayList<TrackDescription> tracksList) {
        TvAudioTracksFragment fragment = new TvAudioTracksFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CURRENT_TRACK, currentTrack);
        // The ArrayList is stored as Serializable, and onCreateActions casts it back to
        // ArrayList<TrackDescription>.
        bundle.putSerializable(ARG_TRACKS_LIST, tracksList);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Example_Leanback_GuidedStep_Transparent;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(final Bundle savedInstanceState) {
        return super.onCreateGuidance(savedInstanceState);
    }

    @Override
    public void onCreateActions(@NonNull final List<GuidedAction> actions, final Bundle savedInstanceState) {

        mCurrentTrack = getArguments().getInt(ARG_CURRENT_TRACK);
        mTracksList = (ArrayList<TrackDescription>) getArguments().getSerializable(ARG_TRACKS_LIST);

        // Actions are added in list order, and each action id equals its track id, which is what
        // the click handler compares.
        for (final TrackDescription track : mTracksList) {
            final GuidedAction trackAction = new GuidedAction.Builder(getActivity())
                    .id(track.getId())
                    .title(track.getTitle())
                    .build();
            actions.add(trackAction);
        }
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        super.onGuidedActionClicked(action);
        for (final TrackDescription track : mTracksList) {
            // If two tracks share an id, the break means only the first match sends
            // ACTION_CHANGE_TRACK.
            if (action.getId() == track.getId()) {
                getPlaybackCenter().sendAction("ACTION_CHANGE_TRACK", track.getId());
                break;
            }
        }
    }
}
