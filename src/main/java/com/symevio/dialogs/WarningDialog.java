/*
 * Shows a message, parsed as HTML with clickable links, and a single OK button. showNewInstance
 * swaps out any dialog already under the tag and adds the new one in one transaction. It stores
 * the message in the arguments, and onCreateDialog reads it back from there.
 */
package com.symevio.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.classes.UI;
import com.symevio.base.handlers.TargetType;

/**
 * Dialog showing an HTML-formatted warning message
 */
public class WarningDialog extends BaseDialogFragment {

    private static final String TAG = "WarningDialog";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    /**
     * Any Throwable while building or committing is printed and swallowed, so a failure just means
     * no dialog appears.
     */
    public static void showNewInstance(FragmentManager fm, String message) {

        try {
            Fragment current = fm.findFragmentByTag(TAG);

            WarningDialog dialog = new WarningDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            // The target type is stored as the enum constant's name string.
            args.putString("ARG_TARGET_TYPE", TargetType.ACTIVITY.name());
            dialog.setArguments(args);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (current != null) {
                transaction.remove(current);
            }

            transaction.add(dialog, TAG);
            // Allowing state loss lets this run even after the activity has saved its state, when
            // a plain commit would throw.
            transaction.commitAllowingStateLoss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_warning, null);

        TextView tvMessage = UI.get(view, R.id.tvMessage);
        Button btnDialogOk = UI.get(view, R.id.btnDialogOk);
        String message = getArguments().getString(ARG_MESSAGE);

        Spanned spannedMessage = Html.fromHtml(message);
        tvMessage.setText(spannedMessage);
        // Without this movement method, links in the parsed HTML would show but not respond to
        // taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        btnDialogOk.setOnClickListener(v -> dismiss());

        // Focus starts on OK, so key navigation and Enter reach the dismiss button directly.
        if (!btnDialogOk.hasFocus()) {
            btnDialogOk.requestFocus();
        }

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling by Back or outside touch takes the same dismiss path as OK.
        dismiss();
    }
}
