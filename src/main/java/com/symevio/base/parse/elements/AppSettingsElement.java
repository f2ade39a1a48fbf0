/*
 * Holds the app's locally kept settings and session state: trial timing, launch counters, the
 * session cookie, saved auth data, the last username, PIN options and playback preferences. The
 * SerializedName keys set the JSON names Gson uses when the object is written out or read back.
 * Most getters return the stored value as is. The exceptions are the cookie string, the pixel
 * format and hardware acceleration, which substitute a fallback when nothing has been set.
 */
package com.symevio.base.parse.elements;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.symevio.base.classes.AuthIOElement;

public class AppSettingsElement {

    @SerializedName("test_time_length")
    private long mTestTime;
    @SerializedName("first_launch")
    private long mFirstLaunch;
    @SerializedName("launch_count")
    private long mLaunchCount;
    /**
     * A name and value pair that getCookieValue joins into a single header-style string.
     */
    @SerializedName("cookie")
    private Pair<String, String> mCookie;
    @SerializedName("auth")
    private AuthIOElement mAuth;
    @SerializedName("last_login")
    private String mLastUsername;
    @SerializedName("trial")
    private boolean mIsTrial;
    @SerializedName("pin")
    private String mPin1;
    /**
     * The class has an implicit no-arg constructor, so Gson runs this initializer: settings saved
     * without "require_pin" load with the PIN still required.
     */
    @SerializedName("require_pin")
    private boolean mRequirePin = true;
    @SerializedName("pixel_format")
    private String mPixelFormat;
    /**
     * Boxed so that "never set" (null) can be told apart from any real value, including 0.
     */
    @SerializedName("hw_acceleration")
    private Integer mHardwareAcceleration;

    public long getTestTimeLength() {
        return mTestTime;
    }

    public void setTestTimeLength(long mTestTime) {
        this.mTestTime = mTestTime;
    }

    /**
     * Returns "" unless the pair exists and both parts are non-empty. For example, ("sid", "abc")
     * gives "sid=abc", while ("sid", "") gives "".
     */
    public String getCookieValue() {
        if (mCookie == null || TextUtils.isEmpty(mCookie.first) || TextUtils.isEmpty(mCookie.second)) {
            return "";
        }
        return "" + mCookie.first + "=" + mCookie.second;
    }

    public Pair<String, String> getCookie() {
        return mCookie;
    }

    public void setCookie(Pair<String, String> pair) {
        this.mCookie = pair;
    }

    public AuthIOElement getAuth() {
        return mAuth;
    }

    public void setAuth(final AuthIOElement auth) {
        this.mAuth = auth;
    }

    public String getLastUsername() {
        return mLastUsername;
    }

    public void setLastUsername(final String lastUsername) {
        this.mLastUsername = lastUsername;
    }

    public boolean isTrialAccount() {
        return mIsTrial;
    }

    public void setTrialAccount(final boolean trialAccount) {
        this.mIsTrial = trialAccount;
    }

    public String getPin1() {
        return mPin1;
    }

    public void setPin1(final String code) {
        this.mPin1 = code;
    }

    public long getFirstLaunch() {
        return mFirstLaunch;
    }

    public void setFirstLaunch(final long firstLaunch) {
        this.mFirstLaunch = firstLaunch;
    }

    public long getLaunchCount() {
        return mLaunchCount;
    }

    public void setLaunchCount(final long launchCount) {
        this.mLaunchCount = launchCount;
    }

    public boolean isRequirePin() {
        return mRequirePin;
    }

    public void setRequirePin(final boolean requirePin) {
        this.mRequirePin = requirePin;
    }

    /**
     * Callers get "" rather than null when no format was saved.
     */
    public String getPixelFormat() {
        return mPixelFormat != null ? mPixelFormat : "";
    }

    public void setPixelFormat(String pixelFormat) {
        mPixelFormat = pixelFormat;
    }

    public int getHardwareAcceleration() {
        // -1 when no value has been stored
        return mHardwareAcceleration != null ? mHardwareAcceleration : -1;
    }

    /**
     * After any call the -1 fallback is no longer used, though storing -1 reads back the same as
     * never having set a value.
     */
    public void setHardwareAcceleration(int hardwareAcceleration) {
        mHardwareAcceleration = hardwareAcceleration;
    }

    /**
     * The pixel format and hardware acceleration fields are not included in this text.
     */
    @Override
    public String toString() {
        return "AppSettingsElement{" +
                "mTestTime=" + mTestTime +
                ", mFirstLaunch=" + mFirstLaunch +
                ", mLaunchCount=" + mLaunchCount +
                ", mCookie=" + mCookie +
                ", mAuth=" + mAuth +
                ", mLastUsername='" + mLastUsername + '\'' +
                ", mIsTrial=" + mIsTrial +
                ", mPin1='" + mPin1 + '\'' +
                ", mRequirePin=" + mRequirePin +
                '}';
    }
}
