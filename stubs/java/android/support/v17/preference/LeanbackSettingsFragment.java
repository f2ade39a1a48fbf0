// Stand-in for the leanback-v17 preference library's LeanbackSettingsFragment (outside library,
// not served). Only the members the app calls: a fragment that shows preference fragments as
// child fragments in a container of its own, and asks its subclass for the first screen.
package android.support.v17.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {

    /**
     * Id of the container the preference fragments are put into. The fragment adds it to its view
     * itself, so a subclass layout does not have to declare it.
     */
    public static final int PREFERENCE_FRAGMENT_CONTAINER_ID = 0x00f0f001;

    private static final String PREFERENCE_FRAGMENT_TAG =
            "android.support.v17.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public abstract void onPreferenceStartInitialScreen();

    /**
     * Shows the fragment in the container; a fragment already shown there is replaced and kept on
     * the back stack.
     */
    public void startPreferenceFragment(Fragment fragment) {
        final ViewGroup root = (ViewGroup) getView();
        if (root.findViewById(PREFERENCE_FRAGMENT_CONTAINER_ID) == null) {
            final FrameLayout frame = new FrameLayout(root.getContext());
            frame.setId(PREFERENCE_FRAGMENT_CONTAINER_ID);
            root.addView(frame, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (getChildFragmentManager().findFragmentByTag(PREFERENCE_FRAGMENT_TAG) != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(PREFERENCE_FRAGMENT_CONTAINER_ID, fragment, PREFERENCE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(PREFERENCE_FRAGMENT_CONTAINER_ID, fragment, PREFERENCE_FRAGMENT_TAG)
                    .commit();
        }
    }
}
