/*
 * Shows a progress overlay until the settings center emits its first non-null settings, then hides
 * it and opens a TvSettingsPreferenceFragment built from R.xml.settings with those settings. The
 * subscription is set up before obtainSettingsIfNeed is called, so whatever that request emits is
 * observed.
 */
package com.symevio.fragments.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.symevio.R;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.ui.TvLeanbackSettingsFragment;

import rx.android.schedulers.AndroidSchedulers;

public class TvSettingsFragment extends TvLeanbackSettingsFragment {
    private RelativeLayout rlProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must be found here, before setProgressVisible, which dereferences rlProgress.
        rlProgress = (RelativeLayout) view.findViewById(R.id.rlProgress);

        setProgressVisible(true);

        getSettingsCenter()
                .settings()
                .filter(PojoUtils::isNotNull)
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(settings -> {
                    setProgressVisible(false);
                    startPreferenceFragment(TvSettingsPreferenceFragment.newInstance(R.xml.settings, null, settings));
                });

        getSettingsCenter().obtainSettingsIfNeed();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        rlProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
