/*
 * Collects two four-character codes, checks them locally and passes them to the settings center,
 * which sends them on. Closing is driven by results: onResume subscribes to the error stream to
 * warn about a wrong second code, and to the settings result stream to close the dialog. apply()
 * runs from the OK button and from Enter in the second field. It reads the two fields set in
 * onCreateDialog, so it depends on the view having been built first.
 */
package com.symevio.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.symevio.R;
import com.symevio.base.classes.UI;
import com.symevio.base.warnings.BaseException;
import com.symevio.base.warnings.InvalidValueException;

import rx.android.schedulers.AndroidSchedulers;

public class PinDialog extends BaseDialogFragment {

    private static final String TAG = "PinDialog";
    private static final String SUCCESS_RESPONSE = "pin1";

    private EditText etPin1, etPin2;

    /**
     * Removes any fragment already under TAG in the same transaction that shows the new one, so
     * repeated calls replace the dialog rather than stack copies under one tag; the back-stack
     * entry lets Back undo the whole transaction.
     */
    public static void showNewInstance(FragmentActivity activity) {

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment used = fm.findFragmentByTag(TAG);
        if (used != null) {
            ft.remove(used);
        }

        PinDialog pinDialog = new PinDialog();
        pinDialog.setCancelable(true);
        ft.addToBackStack(null);
        pinDialog.show(ft, TAG);
    }

    /**
     * Runs on the release of Enter. Returning false leaves the event unconsumed, so the field
     * still gets its default key handling.
     */
    private final View.OnKeyListener enterKeyListener = (v, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            apply();
        }

        return false;
    };

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pin, null);

        // Kept as fields because apply() reads them later from the listeners.
        etPin1 = UI.get(view, R.id.etPin1);
        etPin2 = UI.get(view, R.id.etPin2);

        Button btnDialogOk = UI.get(view, R.id.btnDialogOk);
        Button btnDialogCancel = UI.get(view, R.id.btnDialogCancel);

        // Only the second field submits on Enter, so pressing Enter in the first field never sends
        // a half-filled form.
        etPin2.setOnKeyListener(enterKeyListener);

        btnDialogOk.setOnClickListener(v -> apply());

        btnDialogCancel.setOnClickListener(v -> dismiss());

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();

        // getWindow() can return null, hence the guard before pinning the dialog to the top of the
        // screen.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.TOP);
        }

        // A stray touch outside cannot close the dialog; it still closes through Cancel, Back
        // (cancelable) or a successful result.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Held errors are released first, so only errors arriving from now on can raise a
        // warning. Only code 54 is shown here.
        getErrorCenter().release();
        // bindToLifecycle ends this subscription with the fragment's lifecycle, so subscribing
        // again on each resume does not pile up handlers.
        getErrorCenter()
                .unspecifiedError()
                .filter(e -> BaseException.CODE_WRONG_PIN2 == e.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> showWarning(UI.errorMessage(getActivity(), e.getCode())));

        // skip(1) ignores the stream's first emission and first() takes only the next, so at most
        // one later result is examined per resume. The dialog closes only when that result's first
        // setting is named "pin1". The empty error handler absorbs failures such as first()
        // completing with no item or get(0) on an empty list.
        getSettingsCenter()
                .sendResult()
                .skip(1)
                .first()
                .filter(settingsSend -> SUCCESS_RESPONSE.equals(settingsSend.getSettings().get(0).getName()))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(settingsSend -> dismiss(), t -> {
                });
    }

    /**
     * Each field is trimmed and must then be exactly four characters, e.g. " 1234 " passes and
     * "123" fails. The first invalid field gets an inline error and the method returns, so the
     * second field is not checked until the first is valid.
     */
    private void apply() {

        String pin1;
        try {
            pin1 = etPin1.getText().toString().trim();
            if (TextUtils.isEmpty(pin1)) {
                throw new InvalidValueException();
            }
            if (pin1.length() != 4) {
                throw new InvalidValueException();
            }
        } catch (InvalidValueException e) {
            etPin1.setError(getResources().getString(R.string.warning_invalid_value));
            return;
        }

        String pin2;
        try {
            pin2 = etPin2.getText().toString().trim();
            if (TextUtils.isEmpty(pin2)) {
                throw new InvalidValueException();
            }
            if (pin2.length() != 4) {
                throw new InvalidValueException();
            }
        } catch (InvalidValueException e) {
            etPin2.setError(getResources().getString(R.string.warning_invalid_value));
            return;
        }

        // The dialog stays open here; it is dismissed only by the result subscription in onResume.
        getSettingsCenter().sendPin1Code(pin1, pin2);
    }
}
