/*
 * Shows a prompt, which the user can't cancel, asking them to rate the app in the store.
 * showInstanceIfNeed checks a stored flag, the launch count and the time since first launch, then
 * calls showInstance. showInstance replaces any earlier instance under the same tag. The rate and
 * never buttons both clear the stored flag so the prompt stops appearing, while later only
 * dismisses. The dialog width is applied in an on-show listener once the window exists.
 */
package com.symevio.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.symevio.R;
import com.symevio.activities.BaseActivity;
import com.symevio.base.App;
import com.symevio.base.classes.Settings;
import com.symevio.base.classes.UI;
import com.symevio.base.utils.PixelUtils;

public class AppRateDialog extends BaseDialogFragment {

    private static final String TAG = AppRateDialog.class.getSimpleName();

    /**
     * Opens the store listing. If no activity handles the market URI, the exception is swallowed,
     * and the flag is still cleared so the user is not asked again.
     */
    private final View.OnClickListener clickRateListener = v -> {
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.symevio")));
        } catch (ActivityNotFoundException e) {
            // No store app on this device
        }
        new Settings(getActivity()).setShowAppRate(false);
        dismiss();
    };

    private final View.OnClickListener clickNeverListener = v -> {
        new Settings(getActivity()).setShowAppRate(false);
        dismiss();
    };

    public static void showInstance(FragmentManager fm) {
        // Removing any fragment found under TAG in the same transaction means only one rate dialog
        // is shown. The transaction is added to the back stack before show commits it.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment used = fm.findFragmentByTag(TAG);
        if (used != null) {
            ft.remove(used);
        }
        AppRateDialog dialog = new AppRateDialog();
        dialog.setCancelable(false);
        ft.addToBackStack(null);
        dialog.show(ft, TAG);
    }

    public static void showInstanceIfNeed(final BaseActivity activity, final FragmentManager manager) {
        boolean showAppRate = new Settings(activity).getShowAppRate();
        if (showAppRate) {
            // firstLaunch is compared as epoch milliseconds. 432000000 equals 5 × 86,400,000 ms
            // per day, added to it before the comparison with currentTimeMillis.
            long launchCount = activity.getAppSettings().getLaunchCount();
            long firstLaunch = activity.getAppSettings().getFirstLaunch();
            // at least 7 launches and 5 days since the first launch
            if (launchCount >= App.LAUNCH_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + 432000000L) {
                showInstance(manager);
            }
        }
    }


    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog provides the container. The lint
        // warning for that is suppressed on the method.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.v3_dialog_apprate, null, false);
        UI.get(view, R.id.btnRate).setOnClickListener(clickRateListener);
        UI.get(view, R.id.btnLater).setOnClickListener(v -> dismiss());
        UI.get(view, R.id.btnNever).setOnClickListener(clickNeverListener);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(di -> {
            AlertDialog d = (AlertDialog) di;
            Window w = d.getWindow();
            if (w == null){
                return;
            }
            // If the configured width would reach or exceed the screen width, WRAP_CONTENT is used
            // instead. For example, a 400px dimension on a 360px-wide screen falls back to
            // wrapping; the height always wraps.
            int screenWidth = PixelUtils.getScreenWidth(getActivity());
            int expectedWidth = getResources().getDimensionPixelSize(R.dimen.dialog_width_apprate);
            if (expectedWidth >= screenWidth) {
                expectedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            w.setLayout(expectedWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        });
        return dialog;
    }
}
