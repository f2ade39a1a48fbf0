// Stand-in for the leanback-v17 preference library's LeanbackPreferenceFragment (outside library,
// not served). Only what the app needs: a preference-v14 PreferenceFragment to extend.
package android.support.v17.preference;

import android.support.v14.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {
}
