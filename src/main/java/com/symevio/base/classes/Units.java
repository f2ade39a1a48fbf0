/*
 * Holds shared constants: argument keys, event ids, player action names, date formats, page and
 * player ids, and file and settings names.
 */
package com.symevio.base.classes;

import com.symevio.base.App;

public final class Units {

    /**
     * Tools.md5 returns this when MD5 is unavailable.
     */
    public static final String EMPTY = "";

    public static final String LOCALE_RU = "ru_RU";

    public static final String GMT = "GMT";

    public static final int WARNING_EVENT = 1973;

    public static final int PASS_EVENT = 2001;

    /**
     * UI.formatDate uses VIEW_DATE_FORMAT together with the GMT zone id above.
     */
    public static final String VIEW_DATE_FORMAT = "yyyy-MM-dd";
    public static final String TV_ACCOUNT_SERVICES_FORMAT = "d MMM yyyy";

    public static final int ERROR_OPEN_STREAM = 10;

    public static final String SETTINGS_SHOW_APP_RATE = "SETTINGS_SHOW_APP_RATE";

    public static final String FILENAME_SETTINGS = "settings.json";

    /**
     * The three page ids are distinct negative values.
     */
    public static final int PAGE_RECENT = -1;
    public static final int PAGE_SETTINGS = -2;
    public static final int PAGE_PROFILE = -3;

    /**
     * PLAYER_DEFAULT is 0, the same value StreamInfo's String constructor leaves in mPlayerId as
     * the int default.
     */
    public static final int PLAYER_DEFAULT = 0;
    public static final int PLAYER_WIDE = 1;

    public class Player {
        public static final String ACTION_RESTART = "ACTION_RESTART";
        public static final String ACTION_RESTART_PREPARE = "ACTION_RESTART_PREPARE";

        public static final String ACTION_TOGGLE_PLAY_PAUSE = "ACTION_TOGGLE_PLAY_PAUSE";
        public static final String ACTION_SCALE = "ACTION_SCALE";
        public static final String ACTION_CHANGE_TRACK = "ACTION_CHANGE_TRACK";
        public static final String ACTION_ALLOW_CHANGE_TRACKS = "ACTION_ALLOW_CHANGE_TRACKS";

        public static final String ACTION_NOTHING = "ACTION_NOTHING";
        public static final String ACTION_HIDE_CONTROLS = "ACTION_HIDE_CONTROLS";


        public static final int CALL_SYS_UI_VISIBILITY_CHANGE = 12;

        public static final int CALL_HIDE_SPLASH = 15;
    }

    public static final String ARG_TARGET_TYPE = "ARG_TARGET_TYPE";
    public static final String ARG_STARTED_WITHOUT_ACTIVITY = "ARG_STARTED_WITHOUT_ACTIVITY";
    public static final String ARG_INTENTION = "ARG_INTENTION";
    public static final String ARG_PIN_CODE = "ARG_PIN_CODE";
    public static final String ARG_PACKAGE_NAME = "ARG_PACKAGE_NAME";
    public static final String ARG_COMPONENT_NAME = "ARG_COMPONENT_NAME";
    public static final String ARG_STREAM_INFO = "ARG_STREAM_INFO";
    /**
     * Tools.getServerTime reads this key as a long from a Message's data Bundle, which gives 0
     * when the key is absent.
     */
    public static final String ARG_SERVER_TIME = "ARG_SERVER_TIME";
    public static final String ARG_JSON = "ARG_JSON";
    public static final String ARG_ERROR_CODE = "ARG_ERROR_CODE";

    /**
     * Computed once when Units is first loaded, from what App.getAppPackageName() returns at that
     * moment. Tools.isNativePlayer compares against it.
     */
    public static final String PLAYER_WIDE_PKG = App.getAppPackageName() + ".wide";
}
