/*
 * Sets up process-wide state when the app starts. It derives the debug flag from the package name
 * and stores the package, version, storage path and user agent in static fields. In debug builds
 * it turns on Timber logging and StrictMode. It then starts crash reporting, checks VLC and
 * Vitamio support off the main thread, and finally builds the SovokContext from the loaded
 * preferences. The static getters return null until onCreate has run.
 */
package com.symevio.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.symevio.api.impl.SovokPreferences;
import com.symevio.base.parse.elements.AppSettingsElement;
import com.symevio.base.vlc.VLCInstance;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;
import io.vov.vitamio.Vitamio;

import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class App extends Application {

	public static final int DAYS_UNTIL_PROMPT = 5;
	public static final int LAUNCH_UNTIL_PROMPT = 7;

	/**
	 * These start as true and are overwritten on the main thread once the background checks in
	 * onCreate finish, so earlier reads see true.
	 */
	public static boolean WITH_VLC_PLAYER = true;
	public static boolean WITH_VITAMIO_PLAYER = true;

	public static final Locale LOCALE = Locale.ENGLISH;

	private static final String LOG_TAG = "gglog";
	private static String appVersionName;
	private static String appPackageName;
	private static String appUserAgent;
	private static String sInternalStoragePath;
	/**
	 * This stays true until onCreate replaces it, so logD logs any calls made before that.
	 */
	private static boolean isDebug = true;
	private SovokPreferences mSovokPreferences;

	public static String getAppPackageName() {
		return appPackageName;
	}

	public static String getUserAgent() {
		return appUserAgent;
	}

	/**
	 * args fill in the format string, and all output goes under LOG_TAG.
	 */
	public static void logD(String format, Object... args) {
		if (isDev()) {
			Timber.tag(LOG_TAG).d(format, args);
		}
	}

	public static Boolean isDev() {
		return isDebug;
	}

	private final SovokContext mSovokContext = new SovokContext();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs here, before onCreate, so that classes held in secondary dex files
		// can be loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appPackageName = getApplicationInfo().packageName;
		// A package name containing ".dev" turns on debug logging and StrictMode.
		isDebug = appPackageName.contains(".dev");
		sInternalStoragePath = this.getApplicationContext().getFilesDir().getAbsolutePath();
		LeakCanary.install(this);

		if (App.isDev()) {
			Timber.plant(new Timber.DebugTree());

			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}

		mSovokPreferences = SovokPreferences.newInstance();

		Fabric.with(this, new Crashlytics());
		Fabric.with(this, new Answers());

		// If the package lookup fails, this stays "0", appVersionName stays null and the user
		// agent ends in "/0".
		String versionCode = "0";
		try {
			PackageInfo pInfo = this.getApplicationContext().getPackageManager().getPackageInfo(appPackageName, 0);
			appVersionName = pInfo.versionName;
			versionCode = String.valueOf(pInfo.versionCode);
		} catch (Exception e) {
		}

		// For example, Android 9 with version code 42 gives "symevio(android-9)/42".
		StringBuilder userAgent = new StringBuilder("symevio(android-");
		userAgent.append(Build.VERSION.RELEASE).append(")");
		userAgent.append("/").append(versionCode);
		appUserAgent = userAgent.toString();

		// The CPU check runs on an io thread and the flag is written on the main thread. Nothing
		// waits for the result, so onCreate returns before it arrives.
		Observable.just(getApplicationInfo())
				.map(applicationInfo -> VLCInstance.hasCompatibleCPU(applicationInfo))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(hasCompatibleCPU -> App.WITH_VLC_PLAYER = hasCompatibleCPU);

		Observable.just(getApplicationInfo())
				.map(applicationInfo -> Vitamio.isInitialized(applicationInfo))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(isInitialized -> App.WITH_VITAMIO_PLAYER = isInitialized);

		// This runs last so that the preferences passed in already exist.
		mSovokContext.create(getBaseContext(), mSovokPreferences);
	}

	public SovokContext getSovokContext() {
		return mSovokContext;
	}

	public static String getAppVersionName() {
		return appVersionName;
	}

	public static String getInternalStoragePath() {
		return sInternalStoragePath;
	}

	public AppSettingsElement getSettings() {
		return mSovokPreferences.getAppSettings();
	}

	public void saveSettings() {
		mSovokPreferences.saveAppSettings();
	}

	public static boolean mockError = true;
}
