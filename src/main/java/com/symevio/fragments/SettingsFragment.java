/*
 * Builds the settings screen from two sources: values stored on the device through Settings, and a
 * SettingsCollection delivered by the settings center. onCreate builds the dropdown adapters that
 * need no server data. onViewCreated binds them to spinners, hides the content and shows progress
 * until the first non-null collection arrives. Then the stored values are filled in, then the
 * server values, and only after that are listeners attached. Time zone, streamer and deinterlace
 * changes go back through the settings center. Columns, text size, player and EPG are written to
 * the local Settings, and the PIN flag goes to the app settings.
 */
package com.symevio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.symevio.R;
import com.symevio.adapters.PlayersSpinnerAdapter;
import com.symevio.base.adapters.DropdownAdapter;
import com.symevio.base.classes.PairItem;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.Settings;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.collections.SettingsCollection;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.classes.PlayersChooser;
import com.symevio.classes.Universal;
import com.symevio.dialogs.PinDialog;
import com.symevio.dialogs.WarningDialog;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class SettingsFragment extends BaseSupportFragment {

    /**
     * Created once in onCreate and used by the listeners to store local choices;
     * fillOfflineElements reads through its own separate Settings instance.
     */
    private Settings           appSettings;

    private Spinner            spTimeZone;
    private DropdownAdapter    timeZonesAdapter;

    private Spinner            spStreamer;
    /**
     * Starts empty; its items come from the server's streamer list in fillOnlineElements.
     */
    private DropdownAdapter    streamerAdapter;

    private CheckBox           cbRequiredPin;
    private CheckBox           cbShowEPG;

    private Spinner            spDeinterlace;
    private DropdownAdapter    deinterlaceAdapter;

    private Spinner            spColumns;
    private DropdownAdapter    colsAdapter;

    private Spinner            spTextSize;
    private DropdownAdapter    textSizeAdapter;

    private Spinner            spPlayer;
    private PlayersSpinnerAdapter playAdapter;

    /**
     * Kept hidden until the first settings arrive, so the user never sees spinners before their
     * selections are set.
     */
    private View               llContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSettings = new Settings(getActivity());
        streamerAdapter = new DropdownAdapter(getActivity());
        timeZonesAdapter = new DropdownAdapter(getActivity());
        timeZonesAdapter.rewrite(SettingsCollection.getTimeZones());
        deinterlaceAdapter = new DropdownAdapter(getActivity());
        deinterlaceAdapter.rewrite(SettingsCollection.getVideoFormats());
        List<PairItem> items = new ArrayList<>();
        // Key "0" stands for the default size, and the label shows 16 as that default; any key
        // above zero is an explicit size.
        String defaultValue = getString(R.string.text_settings_default) + " (16)";
        items.add(new PairItem("0", defaultValue));
        // Adds sizes 8 through 21, giving 15 items in all with the default entry.
        for (int i = 8; i < 22; i++) {
            items.add(new PairItem(String.valueOf(i), String.valueOf(i)));
        }
        textSizeAdapter = new DropdownAdapter(getActivity());
        textSizeAdapter.rewrite(items);
        List<PairItem> colsItems = new ArrayList<>();
        // Same scheme as text size: key 0 is the default, followed by 2 to 5 columns, five items
        // in total.
        colsItems.add(new PairItem(String.valueOf(0), getString(R.string.text_settings_default)));
        for (int i = 2; i < 6; i++) {
            colsItems.add(new PairItem(String.valueOf(i), String.valueOf(i)));
        }
        colsAdapter = new DropdownAdapter(getActivity());
        colsAdapter.rewrite(colsItems);
        // The player list is built from installed apps queried through the package manager against
        // the internal video content URI; the chooser's result after addSelector fills the player
        // adapter.
        PlayersChooser chooser = new PlayersChooser(getActivity(), getActivity().getPackageManager(),
                MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        chooser.addSelector();
        playAdapter = new PlayersSpinnerAdapter(getActivity());
        playAdapter.rewrite(chooser.getChooser());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Universal.click(view.findViewById(R.id.btnPin), it -> PinDialog.showNewInstance(getActivity()));

        llContent = UI.get(view, R.id.llContent);

        spTimeZone = UI.get(view, R.id.spTimeZone);
        spTimeZone.setAdapter(timeZonesAdapter);

        spPlayer = UI.get(view, R.id.spPlayer);
        spPlayer.setAdapter(playAdapter);

        spStreamer = UI.get(view, R.id.spStreamer);
        spStreamer.setAdapter(streamerAdapter);

        spColumns = UI.get(view, R.id.spColumns);
        spColumns.setAdapter(colsAdapter);

        spTextSize = UI.get(view, R.id.spTextSize);
        spTextSize.setAdapter(textSizeAdapter);

        spDeinterlace = UI.get(view, R.id.spDeinterlace);
        spDeinterlace.setAdapter(deinterlaceAdapter);

        cbRequiredPin = UI.get(view, R.id.cbRequiredPin);
        cbShowEPG = UI.get(view, R.id.cbShowEPG);

        // Content stays hidden and progress shows until the subscription below delivers settings.
        UI.gone(llContent);

        setProgressVisible(true);

        // filter drops null emissions and first() takes a single collection, so filling and
        // setListeners run once per view. observeOn moves the work to the main thread because it
        // touches views, and bindToLifecycle ends the subscription with the fragment.
        getSettingsCenter().settings()
                .filter(it -> PojoUtils.isNotNull(it))
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(it -> {
                    fillOfflineElements();
                    fillOnlineElements(it);
                    setListeners();
                    UI.show(llContent);
                    setProgressVisible(false);
                });

        // Called after the subscription exists, so the pipeline above is already listening when
        // the settings arrive.
        getSettingsCenter().obtainSettingsIfNeed();
    }

    private void fillOfflineElements() {

        Settings appSettings = new Settings(getActivity());

        int appValue = appSettings.getLandscapeColumnsCount();
        // -1 marks "not found", which falls back to index 0, the default entry. Example: a stored
        // 4 matches keys "0","2","3","4" at index 3.
        int colPos = -1;
        for (int i = 0; i < colsAdapter.getCount(); i++) {
            if (colsAdapter.getItem(i).getKeyAsInt() == appValue) {
                colPos = i;
                break;
            }
        }
        spColumns.setSelection(colPos == -1 ? 0 : colPos, false);

        // A stored size of zero or less keeps the default entry. Example: 12 matches key "12" at
        // index 5, while an unlisted value such as 30 also stays at 0.
        int pos = 0;
        int textSize = appSettings.getCustomTextSize();
        if (textSize > 0) {
            for (int i = 0; i < textSizeAdapter.getCount(); i++) {
                PairItem it = textSizeAdapter.getItem(i);
                int value = Integer.parseInt(it.getKey());
                if (textSize == value) {
                    pos = i;
                    break;
                }
            }
        }
        spTextSize.setSelection(pos, false);

        String packagename = appSettings.getDefaultPlayer();
        pos = 0;
        // An empty or null package name selects the first player entry; otherwise the adapter maps
        // the package name to a position.
        if (!TextUtils.isEmpty(packagename)) {
            pos = playAdapter.getPosition(packagename);
        }
        spPlayer.setSelection(pos, false);

        cbShowEPG.setChecked(appSettings.getShowEPGEverytime());

        // The PIN flag comes from getAppSettings(), not from the local Settings used above.
        cbRequiredPin.setChecked(getAppSettings().isRequirePin());
    }

    private void fillOnlineElements(SettingsCollection settings) {

        // Only the first six characters of the server's time zone are compared, and against each
        // item's value rather than its key; with no match the first entry is selected.
        String fromSettings = settings.getSettings().getTimezone().substring(0, 6);
        int timezonePos = 0;
        for (int i = 0; i < timeZonesAdapter.getCount(); i++) {
            PairItem it = timeZonesAdapter.getItem(i);
            if (fromSettings.equals(it.getValue())) {
                timezonePos = i;
                break;
            }
        }
        spTimeZone.setSelection(timezonePos, false);

        // The position is found in the server's streamer list before it is loaded into the
        // adapter. Keys are parsed as integers and compared with the streamer id; with no match
        // the first entry is selected.
        int streamerPos = 0;
        for (int i = 0; i < settings.getStreamers().size(); i++) {
            int index = Integer.parseInt(settings.getStreamers().get(i).getKey());
            if (index == settings.getSettings().getStreamer()) {
                streamerPos = i;
                break;
            }
        }
        // The adapter is rewritten before setSelection so that the chosen position exists in it.
        streamerAdapter.rewrite(settings.getStreamers());
        spStreamer.setSelection(streamerPos, false);

        // Deinterlace matches on the item key as a string, with the first entry as the fallback.
        int dPos = 0;
        for (int i = 0; i < deinterlaceAdapter.getCount(); i++) {
            String val = deinterlaceAdapter.getItem(i).getKey();
            if (val.equals(settings.getSettings().getDeinterlace())) {
                dPos = i;
                break;
            }
        }
        spDeinterlace.setSelection(dPos, false);
    }

    /**
     * Each listener reads the spinner's current position instead of the event and maps it to the
     * stored form. Time zone sends the item value, matching how fillOnlineElements looks it up;
     * the other listeners send the key.
     */
    private void setListeners() {
        // skip(1) ignores the current value emitted on subscription
        RxAdapterView.itemSelections(spTimeZone)
                .skip(1)
                .map(it -> spTimeZone.getSelectedItemPosition())
                .map(it -> timeZonesAdapter.getItem(it).getValue())
                .subscribe(it -> getSettingsCenter().sendTimeZone(it));
        RxAdapterView.itemSelections(spStreamer)
                .skip(1)
                .map(it -> spStreamer.getSelectedItemPosition())
                .map(it -> streamerAdapter.getItem(it).getKeyAsInt())
                .subscribe(it -> getSettingsCenter().sendStreamer(it));
        RxAdapterView.itemSelections(spDeinterlace)
                .skip(1)
                .map(it -> spDeinterlace.getSelectedItemPosition())
                .map(it -> deinterlaceAdapter.getItem(it).getKey())
                .subscribe(it -> getSettingsCenter().sendDeinterlace(it));
        // A column or text-size change sets RESULT_OK on the host activity, so whoever started it
        // can see that the layout changed; the player and EPG choices do not.
        RxAdapterView.itemSelections(spColumns)
                .skip(1)
                .map(it -> spColumns.getSelectedItemPosition())
                .map(it -> colsAdapter.getItem(it).getKeyAsInt())
                .subscribe(it -> {
                    getActivity().setResult(Activity.RESULT_OK);
                    appSettings.setLandscapeColumnsCount(it);
                });
        RxAdapterView.itemSelections(spTextSize)
                .skip(1)
                .map(it -> spTextSize.getSelectedItemPosition())
                .map(it -> textSizeAdapter.getItem(it).getKeyAsInt())
                .subscribe(it -> {
                    getActivity().setResult(Activity.RESULT_OK);
                    appSettings.setCustomTextSize(it);
                });
        // The player choice is stored by package name, which is what fillOfflineElements looks up
        // with getPosition.
        RxAdapterView.itemSelections(spPlayer)
                .skip(1)
                .map(it -> spPlayer.getSelectedItemPosition())
                .map(it -> playAdapter.getItem(it).getPackageName())
                .subscribe(packageName -> {
                    appSettings.setDefaultPlayer(packageName);
                });
        // Unchecking shows a warning that PIN1 will be saved, and checking clears PIN1. In both
        // cases the flag is stored and the app settings are saved right away.
        RxCompoundButton.checkedChanges(cbRequiredPin)
                .skip(1)
                .subscribe(it -> {
                    if (it == false) {
                        WarningDialog.showNewInstance(getActivity().getSupportFragmentManager(),
                                getString(R.string.pin1_will_be_saved));
                    } else {
                        getAppSettings().setPin1(null);
                    }
                    getAppSettings().setRequirePin(it);
                    saveAppSettings();
                });
        RxCompoundButton.checkedChanges(cbShowEPG)
                .skip(1)
                .subscribe(it -> {
                    // Stored only in the local Settings, with no result set on the activity.
                    appSettings.setShowEPGEverytime(it);
                });
    }
}
