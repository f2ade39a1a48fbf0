/*
 * Edits buffer size, streamer type and deinterlace method for a SettingsCollection passed through
 * the fragment arguments. onCreateDialog fills two spinners and preselects the entries that match
 * the current settings. The spinners report their picks through a shared listener. OK writes the
 * picks back into the collection, sends them and restarts playback once the next settings result
 * arrives.
 */
package com.symevio.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.symevio.R;
import com.symevio.base.adapters.DropdownAdapter;
import com.symevio.base.classes.PairItem;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.collections.SettingsCollection;

import java.util.List;

public class TunerDialog extends BaseDialogFragment {

    private static final String TAG = "TunerDialog";
    private static final String ARG_SETTINGS = "ARG_SETTINGS";

    private EditText etBuffer;

    private PairItem selectedStreamer, selectedDeinterlaceMethod;

    private DropdownAdapter streamerAdapter, deinterlaceAdapter;

    private SettingsCollection mSettings;

    /**
     * Does nothing while a fragment with this tag exists, so repeated calls while the dialog is
     * open show it once; the settings travel as a Serializable argument read back in
     * onCreateDialog.
     */
    public static void showDialog(FragmentManager fm, SettingsCollection settings) {

        Fragment used = fm.findFragmentByTag(TAG);
        if (used == null) {

            DialogFragment f = new TunerDialog();
            Bundle arguments = new Bundle();
            arguments.putSerializable(ARG_SETTINGS, settings);
            f.setArguments(arguments);

            f.setCancelable(true);
            f.show(fm, TAG);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, empty, so they exist before onCreateDialog fills them with items.
        streamerAdapter = new DropdownAdapter(getActivity());
        deinterlaceAdapter = new DropdownAdapter(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tuner, null);

        Button btnDialogOk = UI.get(view, R.id.btnDialogOk);
        Button btnDialogCancel = UI.get(view, R.id.btnDialogCancel);
        Spinner spStreamer = UI.get(view, R.id.spStreamer);
        Spinner spDeinterlace = UI.get(view, R.id.spDeinterlace);
        etBuffer = UI.get(view, R.id.etBuffer);

        btnDialogOk.setOnClickListener(v -> {
            // An empty buffer field keeps the dialog open, focuses the field and shows a warning
            // instead of sending.
            if (TextUtils.isEmpty(etBuffer.getText())) {
                etBuffer.requestFocus();
                showWarning(getString(R.string.warning_required_field));
            } else {
                int bufferInt = Integer.parseInt(etBuffer.getText().toString());
                // The selected items are filled in by selectionListener when the spinners report a
                // selection. The streamer key is parsed to an int; the deinterlace key stays a
                // string. The settings are updated first, so the getters passed to sendTuner
                // return the new values.
                mSettings.getSettings().setStreamer(Integer.parseInt(selectedStreamer.getKey()));
                mSettings.getSettings().setBuffer(bufferInt);
                mSettings.getSettings().setDeinterlace(selectedDeinterlaceMethod.getKey());

                // Playback restarts once the server has answered, so the new URL carries the
                // new settings.
                getSettingsCenter().sendResult().skip(1).first().map(result -> "ACTION_RESTART_PREPARE")
                        .subscribe(getPlaybackCenter()::sendAction);
                getSettingsCenter().sendTuner(bufferInt, mSettings.getSettings().getStreamer(), mSettings.getSettings().getDeinterlace());
                dismiss();
            }
        });

        btnDialogCancel.setOnClickListener(v -> dismiss());

        spStreamer.setOnItemSelectedListener(selectionListener);
        spDeinterlace.setOnItemSelectedListener(selectionListener);

        // Must be read before the selection loops below, which compare against these settings.
        mSettings = (SettingsCollection) getArguments().getSerializable(ARG_SETTINGS);
        etBuffer.setText("");
        etBuffer.append(mSettings.getSettings().getBufferText());

        // Falls back to index 0 when no key matches; e.g. keys "1","2","3" with current streamer 2
        // give sPos 1. Every key is parsed as an int on the way.
        int sPos = 0;

        for (int i = 0; i < mSettings.getStreamers().size(); i++) {
            int streamerType = Integer.parseInt(mSettings.getStreamers().get(i).getKey());
            if (streamerType == mSettings.getSettings().getStreamer()) {
                sPos = i;
                break;
            }
        }

        streamerAdapter.rewrite(mSettings.getStreamers());
        spStreamer.setAdapter(streamerAdapter);
        // Selecting an item makes the spinner call selectionListener, which is what fills
        // selectedStreamer for the OK handler.
        spStreamer.setSelection(sPos);

        int dPos = 0;

        // Deinterlace choices come from a static list, not from mSettings, and are matched by
        // exact string equality, so "2" and "02" differ; no match leaves index 0.
        List<PairItem> dList = SettingsCollection.getVideoFormats();

        for (int i = 0; i < dList.size(); i++) {
            PairItem item = dList.get(i);
            String dType = item.getKey();
            if (dType.equals(mSettings.getSettings().getDeinterlace())) {
                dPos = i;
                break;
            }
        }

        deinterlaceAdapter.rewrite(dList);
        spDeinterlace.setAdapter(deinterlaceAdapter);
        spDeinterlace.setSelection(dPos);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Routes this dialog's warnings through the architect's direct warning.
     */
    @Override
    public void showWarning(String message) {
        getArchitect().showDirectWarning(message);
    }

    /**
     * One listener serves both spinners and tells them apart by view id; a spinner with another id
     * is ignored.
     */
    private final AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (R.id.spStreamer == parent.getId()) {
                selectedStreamer = streamerAdapter.getItem(position);
            } else if (R.id.spDeinterlace == parent.getId()) {
                selectedDeinterlaceMethod = deinterlaceAdapter.getItem(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Reports RESULT_CANCELED, with the activity's intent, only when a target fragment was set.
     * The OK path sends no such result.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
        }

        dismiss();
    }
}
