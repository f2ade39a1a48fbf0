/*
 * Builds the TV preference screen from an XML resource. The settings travel into the fragment as
 * Gson JSON in its arguments. onCreatePreferences rebuilds the SettingsCollection, fills the
 * player list with this app, a chooser option and every installed video viewer, and loads the time
 * zone, streamer and deinterlace lists with their current values. changeListener forwards each
 * change of those three to the settings center.
 */
package com.symevio.fragments.tv;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import com.google.gson.Gson;
import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.parse.collections.SettingsCollection;
import com.symevio.base.ui.TvLeanbackPreferenceFragment;

import java.util.ArrayList;
import java.util.List;

public class TvSettingsPreferenceFragment extends TvLeanbackPreferenceFragment {

    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    private static final String PREFERENCE_VALS = "PREFERENCE_VALS";

    private SettingsCollection mSettings;

    /**
     * A null root inflates the whole resource; a non-null root selects the subtree under that key.
     * The settings are stored as JSON text so they fit into the argument Bundle.
     */
    public static TvSettingsPreferenceFragment newInstance(int preferenceResId, String root,
                                                         SettingsCollection settings) {

        final TvSettingsPreferenceFragment fragment = new TvSettingsPreferenceFragment();
        final Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, preferenceResId);
        args.putString(PREFERENCE_ROOT, root);
        args.putString(PREFERENCE_VALS, new Gson().toJson(settings));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        final String root = getArguments().getString(PREFERENCE_ROOT, null);
        final int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
        final String json = getArguments().getString(PREFERENCE_VALS);

        // This rebuilds a copy of the settings object from the JSON written in newInstance.
        mSettings = new Gson().fromJson(json, SettingsCollection.class);

        if (root == null) {
            addPreferencesFromResource(prefResId);

        } else {
            setPreferencesFromResource(prefResId, root);
        }

        // entries and entryValues are parallel lists: label i pairs with value i. The first two
        // pairs are fixed, a "choose each time" option and this app's own package.
        final List<CharSequence> entries = new ArrayList<>();
        entries.add(getString(R.string.text_play_in_given_choice));
        entries.add(getString(R.string.sovok_app_name));

        final List<CharSequence> entryValues = new ArrayList<>();
        entryValues.add(getString(R.string.sys_settings_app_selector));
        entryValues.add(App.getAppPackageName());

        // The query matches activities that accept ACTION_VIEW for video data. With two such
        // players installed, for example, both lists end up with four items.
        final Intent intent = new Intent()
                .setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "video/*");

        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> playerList = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo info: playerList) {
            entries.add(info.loadLabel(pm).toString());
            entryValues.add(info.activityInfo.packageName);
        }

        // Each findPreference result is cast to ListPreference, so the resource must declare these
        // keys as list preferences.
        final ListPreference appListPref = (ListPreference) findPreference(getString(R.string.pref_key_app_list));
        appListPref.setEntries(entries.toArray(new CharSequence[entries.size()]));
        appListPref.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));

        final ListPreference timezonesPref = (ListPreference) findPreference(getString(R.string.pref_key_time_zone));
        timezonesPref.setEntries(mSettings.getTimeZonesEntries());
        timezonesPref.setEntryValues(mSettings.getTimeZonesEntriesValues());
        timezonesPref.setValue(mSettings.getSettings().getTimeZoneValue());
        timezonesPref.setOnPreferenceChangeListener(changeListener);

        final ListPreference streamersPref = (ListPreference) findPreference(getString(R.string.pref_key_streamer));
        streamersPref.setEntries(mSettings.getStreamersEntries());
        streamersPref.setEntryValues(mSettings.getStreamersEntriesValues());
        // The streamer is an int, but ListPreference values are strings. It is converted here and
        // parsed back in changeListener.
        streamersPref.setValue(String.valueOf(mSettings.getSettings().getStreamer()));
        streamersPref.setOnPreferenceChangeListener(changeListener);

        final ListPreference deinterlacePref = (ListPreference) findPreference(getString(R.string.pref_key_deinterlace));
        deinterlacePref.setEntries(mSettings.getDeinterlaceEntries());
        deinterlacePref.setEntryValues(mSettings.getDeinterlaceEntriesValues());
        deinterlacePref.setValue(mSettings.getSettings().getDeinterlace());
        deinterlacePref.setOnPreferenceChangeListener(changeListener);
    }

    /**
     * Returning true lets the preference store the new value; an unrecognized key returns false,
     * which rejects the change. The new value is sent to the settings center before the preference
     * saves it.
     */
    private final Preference.OnPreferenceChangeListener changeListener = (preference, o) -> {
        boolean found = true;
        if (getString(R.string.pref_key_time_zone).equals(preference.getKey())) {
            final String value = (String) o;
            getSettingsCenter().sendTimeZone(value);

        } else if (getString(R.string.pref_key_streamer).equals(preference.getKey())) {
            // A value like "2" becomes 2. The values come from getStreamersEntriesValues, and
            // Integer.parseInt throws on any value that is not a number.
            final int value = Integer.parseInt((String) o);
            getSettingsCenter().sendStreamer(value);

        } else if (getString(R.string.pref_key_deinterlace).equals(preference.getKey())) {
            final String value = (String) o;
            getSettingsCenter().sendDeinterlace(value);

        } else {
            found = false;
        }

        return found;
    };
}
