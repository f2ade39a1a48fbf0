/*
 * Fetches settings on demand and sends single changes such as time zone, PIN, deinterlacing, tuner
 * and streamer quality. Results arrive as SettingsSend on sendResult().
 */
package com.symevio.api.center;

import com.symevio.base.parse.collections.SettingsCollection;
import com.symevio.base.parse.collections.SettingsSend;

import rx.Observable;

public interface SettingsCenter {

    Observable<SettingsCollection> settings();

    Observable<SettingsSend> sendResult();

    void sendTimeZone(String timeZone);

    void sendPin1Code(String oldCode, String newCode);

    void sendDeinterlace(String deinterlace);

    void sendTuner(int buffer, int streamerId, String deinterlace);

    void sendStreamer(int quality);

    void release();

    void obtainSettingsIfNeed();
}
