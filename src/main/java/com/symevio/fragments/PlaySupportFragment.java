/*
 * Lets the user pick a video player and optionally enter a four-character PIN, then returns the
 * choice to the host activity as a result. onCreate reads the show-PIN and show-apps flags from
 * the fragment arguments when they contain ARG_STARTED_WITHOUT_ACTIVITY, and otherwise from the
 * activity's intent extras. If there are no extras, it finishes the activity. onViewCreated shows
 * or hides the PIN and list sections and, when the list is shown, fills the adapter from
 * getAppsList, which also sets the default selection. Item clicks change the selected package and
 * component, and the launch card returns them with RESULT_OK before finishing.
 */
package com.symevio.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.adapters.PlayersAdapter;
import com.symevio.base.classes.AppItem;
import com.symevio.base.classes.UI;
import com.symevio.base.classes.Units;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.base.warnings.InvalidValueException;
import com.symevio.base.widgets.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

public class PlaySupportFragment extends BaseSupportFragment {

    private EditText etPinCode;
    private CardView cvLaunch;
    private PlayersAdapter mAdapter;
    private String mPackageName, mComponentName;
    private ValueAnimator colorAnimation;
    /**
     * Both flags stay false unless the bundle contains their keys.
     */
    private boolean mShowPin, mShowAppList;

    public PlaySupportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle;
        if (getArguments() != null && getArguments().containsKey("ARG_STARTED_WITHOUT_ACTIVITY")) {
            bundle = getArguments();
        } else {
            // Without extras there is nothing to configure from, so the host activity is finished
            // and setup stops here.
            if (getActivity().getIntent().getExtras()==null) {
                getActivity().finish();
                return;
            } else {
                bundle = getActivity().getIntent().getExtras();
            }
        }

        if (bundle.containsKey("ARG_SHOW_PIN")) {
            mShowPin = bundle.getBoolean("ARG_SHOW_PIN");
        }

        if (bundle.containsKey("ARG_SHOW_APPS")) {
            mShowAppList = bundle.getBoolean("ARG_SHOW_APPS");
        }

        // The adapter is created here so it already exists when onViewCreated attaches it to the
        // list.
        mAdapter = new PlayersAdapter(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_support, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int colorFrom = ContextCompat.getColor(getActivity(), R.color.button_normal);
        final int colorTo = ContextCompat.getColor(getActivity(), R.color.accent);
        cvLaunch = UI.get(view, R.id.cvLaunch);
        cvLaunch.setOnClickListener(v -> {
            // The click pulses the card color over 250 ms while onClickLaunch builds the result.
            colorAnimation.start();
            onClickLaunch();
        });
        cvLaunch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cvLaunch.setCardBackgroundColor(colorTo);
            } else {
                cvLaunch.setCardBackgroundColor(colorFrom);
            }
        });
        // The animator is assigned after the click listener is set, but clicks are only delivered
        // after onViewCreated returns, so the field is set by the time a click arrives.
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom,
                colorTo, colorFrom);
        colorAnimation.setDuration(250); // milliseconds
        colorAnimation.addUpdateListener(animator ->
                cvLaunch.setCardBackgroundColor((Integer) animator.getAnimatedValue()));
        final RelativeLayout llSecurityCode = UI.get(view, R.id.llSecurityCode);
        final LinearLayout llAppsList = UI.get(view, R.id.llAppsList);
        etPinCode = UI.get(view, R.id.etPinCode);
        final ExpandableHeightListView listView = UI.get(view, R.id.lvList);
        listView.setExpanded(true);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(itemClickListener);
        llSecurityCode.setVisibility(mShowPin ? View.VISIBLE : View.GONE);
        // The PIN section is removed from layout with GONE, while the list uses INVISIBLE and
        // keeps its space.
        llAppsList.setVisibility(mShowAppList ? View.VISIBLE : View.INVISIBLE);
        if (mShowAppList) {
            // getAppsList enables or disables cvLaunch, so cvLaunch must already be looked up
            // above. When the list is hidden, the package and component stay null and are returned
            // as null extras.
            mAdapter.rewrite(getAppsList());
        }
    }

    /**
     * Entries are added in order: the app's own player (marked selected) when WITH_VLC_PLAYER is
     * set, then the wide player when WITH_VITAMIO_PLAYER is set, then every activity that resolves
     * a view intent for internal video of any video type. For example, with both flags set and two
     * external players found, there are four entries, and the first one's package becomes the
     * default.
     */
    private List<AppItem> getAppsList() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaStore.Video.Media.INTERNAL_CONTENT_URI, "video/*");
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> playerList = pm.queryIntentActivities(intent, 0);
        List<AppItem> chooser = new ArrayList<>(10);
        if (App.WITH_VLC_PLAYER) {
            AppItem entry = new AppItem(App.getAppPackageName(), getString(R.string.sovok_app_name));
            entry.setSelected(true);
            chooser.add(entry);
        }
        if (App.WITH_VITAMIO_PLAYER) {
            AppItem entry = new AppItem(Units.PLAYER_WIDE_PKG, getString(R.string.player_sovok_wide));
            chooser.add(entry);
        }
        for (ResolveInfo info : playerList) {
            final String packagename = info.activityInfo.packageName;
            final String dest = info.activityInfo.name;
            final String appname = info.loadLabel(pm).toString();
            AppItem entry = new AppItem(packagename, appname);
            // External entries record the resolved activity class name alongside the package.
            entry.setComponent(dest);
            chooser.add(entry);
        }
        AppItem first;
        // If no entry exists, launch is disabled and the previous package and component values are
        // left unchanged.
        if (chooser.size() > 0) {
            first = chooser.get(0);
        } else {
            first = null;
        }
        if (first != null) {
            mPackageName = first.getPackageName();
            mComponentName = first.getComponent();
            cvLaunch.setEnabled(true);
        } else {
            cvLaunch.setEnabled(false);
        }
        return chooser;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position both marks the row and supplies the package and component that
            // onClickLaunch returns.
            mAdapter.setChecked(position);
            mPackageName = mAdapter.getItem(position).getPackageName();
            mComponentName = mAdapter.getItem(position).getComponent();
        }
    };

    private void onClickLaunch() {
        Intent data = new Intent();
        if (mShowPin) {
            String pinCode;
            try {
                // The PIN is trimmed and must be exactly four characters long. For example, " 12 "
                // trims to "12", which has length 2, so the field shows an error and no result is
                // sent. The exception only routes both checks to the single error path.
                pinCode = etPinCode.getText().toString().trim();
                if (TextUtils.isEmpty(pinCode)) {
                    throw new InvalidValueException();
                }
                if (pinCode.length() != 4) {
                    throw new InvalidValueException();
                }
            } catch (InvalidValueException e) {
                etPinCode.setError(getResources().getString(R.string.warning_invalid_value));
                return;
            }
            // When settings do not require a PIN, the entered value is stored as pin1 and saved.
            // In either case, it is passed back in the result.
            if (!getAppSettings().isRequirePin()) {
                getAppSettings().setPin1(pinCode);
                saveAppSettings();
            }
            data.putExtra("ARG_PIN_CODE", pinCode);
        }
        data.putExtra("ARG_COMPONENT_NAME", mComponentName);
        data.putExtra("ARG_PACKAGE_NAME", mPackageName);
        // The result carries the component and package names, plus the PIN when the PIN section
        // was shown.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
