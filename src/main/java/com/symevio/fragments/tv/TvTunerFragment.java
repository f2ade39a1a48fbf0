/*
 * Shows a leanback guided step for tuning playback: a numeric buffer field, a single-choice list
 * of streamers, a single-choice list of deinterlace formats and an Apply button. The settings
 * collection passed to newInstance is read back in onCreateActions, which builds the actions and
 * checks the current choices. Sub-action taps record picks in two fields. Apply validates the
 * buffer, writes everything into the settings, sends them through the settings center and, once
 * answered, asks playback to restart.
 */
package com.symevio.fragments.tv;

import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;
import android.text.InputType;

import com.symevio.R;
import com.symevio.base.classes.DeinterlaceFormat;
import com.symevio.base.parse.collections.SettingsCollection;
import com.symevio.base.parse.elements.StreamerElement;
import com.symevio.base.ui.TvGuidedStepFragment;
import com.symevio.base.warnings.InvalidValueException;

import java.util.ArrayList;
import java.util.List;

public class TvTunerFragment extends TvGuidedStepFragment {

    /**
     * Bundle key under which newInstance stores the serialized settings collection and
     * onCreateActions reads it back.
     */
    private static final String ARG_SETTINGS = "ARG_SETTINGS";

    /**
     * Ids of the four top-level actions: onGuidedActionClicked matches ACTION_APPLY, and
     * findActionById uses ACTION_BUFFER to read the typed value.
     */
    private static final int ACTION_BUFFER = 10;
    private static final int ACTION_STREAMER = 11;
    private static final int ACTION_DEINTERLACE = 12;
    private static final int ACTION_APPLY = 13;


    /**
     * Picks made in the sub-lists. They stay null until the user taps an entry, and Apply then
     * leaves the stored value unchanged.
     */
    private StreamerElement mSelectedStreamer;
    private DeinterlaceFormat mSelectedDeinterlace;

    private SettingsCollection mSettingsCollection;
    private List<DeinterlaceFormat> mDeinterlaceList;

    /**
     * Check-set ids make each sub-list a single-choice group and let onSubGuidedActionClicked tell
     * which list a tapped entry belongs to.
     */
    private static final int OPTION_STREAMER_CHECK_SET_ID = 10;
    private static final int OPTION_DEINTERLACE_CHECK_SET_ID = 11;


    public TvTunerFragment() {

    }

    public static GuidedStepFragment newInstance(SettingsCollection settingsCollection) {
        TvTunerFragment fragment = new TvTunerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SETTINGS, settingsCollection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Example_Leanback_GuidedStep_Transparent;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // Set here and reused by both click handlers, so they rely on this method having run
        // first.
        mSettingsCollection = (SettingsCollection) getArguments().getSerializable(ARG_SETTINGS);


        // The buffer is an editable description that accepts signed digits and is prefilled with
        // the current buffer text. A negative entry gets past the keyboard and is rejected on
        // Apply.
        GuidedAction gaBuffer = new GuidedAction.Builder(getActivity())
                .id(ACTION_BUFFER)
                .title("Buffer")
                .descriptionEditable(true)
                .descriptionEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
                .editDescription(mSettingsCollection.getSettings().getBufferText()).build();


        List<GuidedAction> streamerList = new ArrayList<>();
        // Position in getStreamers() whose numeric key equals the saved streamer. It stays 0 when
        // none matches, so the first option is checked; it is then compared with positions in the
        // options list.
        int streamerPos = 0;
        for (int i = 0; i < mSettingsCollection.getStreamers().size(); i++) {
            int index = Integer.parseInt(mSettingsCollection.getStreamers().get(i).getKey());
            if (index == mSettingsCollection.getSettings().getStreamer()) {
                streamerPos = i;
                break;
            }
        }
        for (int i = 0; i < mSettingsCollection.getOptions().getStreamers().size(); i++) {
            StreamerElement item = mSettingsCollection.getOptions().getStreamers().get(i);
            // Each entry's id is the streamer index, which onSubGuidedActionClicked passes to
            // findStreamerById.
            GuidedAction guidedAction = new GuidedAction.Builder(getActivity())
                    .id(item.getIndex())
                    .title(item.getName())
                    .checkSetId(OPTION_STREAMER_CHECK_SET_ID)
                    .build();
            guidedAction.setChecked(streamerPos == i);
            streamerList.add(guidedAction);
        }
        GuidedAction gaStreamer = new GuidedAction.Builder(getActivity())
                .id(ACTION_STREAMER)
                .title("Streamer")
                .subActions(streamerList)
                .build();



        List<GuidedAction> deinterlaceList = new ArrayList<>();
        // Kept in a field so that a tapped sub-action id can be mapped back to its format.
        mDeinterlaceList = SettingsCollection.getTVVideoFormats();
        // Same scheme as the streamers: the format whose value equals the saved one is checked,
        // else the first. If the third format matches, dPos is 2.
        int dPos = 0;
        for (int i = 0; i < mDeinterlaceList.size(); i++) {
            if (mDeinterlaceList.get(i).getValue().equals(mSettingsCollection.getSettings().getDeinterlace())) {
                dPos = i;
                break;
            }
        }
        for (int i = 0; i < mDeinterlaceList.size(); i++) {
            DeinterlaceFormat item = mDeinterlaceList.get(i);
            GuidedAction guidedAction = new GuidedAction.Builder(getActivity())
                    .id(item.getId())
                    .title(item.getName())
                    .checkSetId(OPTION_DEINTERLACE_CHECK_SET_ID)
                    .build();
            guidedAction.setChecked(dPos == i);
            deinterlaceList.add(guidedAction);
        }
        GuidedAction gaDeinterlace = new GuidedAction.Builder(getActivity())
                .id(ACTION_DEINTERLACE)
                .title("Deinterlace")
                .subActions(deinterlaceList)
                .build();



        GuidedAction gaApply = new GuidedAction.Builder(getActivity())
                .id(ACTION_APPLY)
                .title("Apply")
                .build();

        actions.add(gaBuffer);
        actions.add(gaStreamer);
        actions.add(gaDeinterlace);
        actions.add(gaApply);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if (ACTION_APPLY == action.getId()) {
            int buffer;
            try {
                // Empty or non-numeric text makes parseInt throw, so the warning is shown and
                // nothing is saved.
                buffer = Integer.parseInt(findActionById(ACTION_BUFFER).getEditDescription().toString());
            } catch (Exception e) {
                showWarning(getString(R.string.warning_invalid_value));
                return;
            }

            try {
                // The accepted range is 1,000 to 100,000 inclusive. Both 999 and 100001 raise the
                // warning and abort Apply, while 1000 passes.
                if (buffer < 1_000 || buffer > 100_000)
                    throw new InvalidValueException();
            } catch (Exception e) {
                showWarning(getString(R.string.warning_invalid_value));
                return;
            }

            mSettingsCollection.getSettings().setBuffer(buffer);

            if (null != mSelectedStreamer)
                mSettingsCollection.getSettings().setStreamer(mSelectedStreamer.getIndex());

            if (null != mSelectedDeinterlace)
                mSettingsCollection.getSettings().setDeinterlace(mSelectedDeinterlace.getValue());

            // The settings are sent after they are updated, so the new choices go out. Playback is
            // restarted once the server has answered, so the new URL carries them, and the step
            // closes.
            getSettingsCenter().sendResult().skip(1).first().map(result -> "ACTION_RESTART_PREPARE")
                    .subscribe(getPlaybackCenter()::sendAction);
            // This send comes after the subscription above, so its answer is not missed. skip(1)
            // drops the first value sendResult emits, and first() takes only the next one before
            // completing.
            getSettingsCenter().sendTuner(mSettingsCollection.getSettings().getBuffer(), mSettingsCollection.getSettings().getStreamer(), mSettingsCollection.getSettings().getDeinterlace());

            // Closes the step as the Back key would, returning to the previous screen.
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        if (OPTION_STREAMER_CHECK_SET_ID == action.getCheckSetId()) {
            mSelectedStreamer = mSettingsCollection.findStreamerById(action.getId());
        } else if (OPTION_DEINTERLACE_CHECK_SET_ID == action.getCheckSetId()) {
            // Linear search by id. An id with no match leaves the previous pick in place.
            for (DeinterlaceFormat item : mDeinterlaceList) {
                if (action.getId() == item.getId()) {
                    mSelectedDeinterlace = item;
                    break;
                }
            }
        }
        return super.onSubGuidedActionClicked(action);
    }

}
