/*
 * Static helpers that build logo URLs, hand out per-key counters, convert between Unix seconds and
 * Date, read Android Message and Bundle values, hash strings, and find which installed activity
 * can view video. extractStream and extractOptions read the same space-separated string: the first
 * token is the address and the rest are the options that StreamInfo later holds. The counter map
 * is the only state, and it lasts for the whole process.
 */
package com.symevio.base.classes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.symevio.base.App;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ProgramElement;
import com.symevio.base.warnings.AppNotFoundException;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tools {

    /**
     * Holds the next index for each key used with getGenNextIndex; entries are never removed.
     */
    private final static Map<String, Integer> genCounter = new HashMap<>();

    /**
     * Builds the logo URL from the channel's image path. Any exception, including a null channel,
     * keeps the fallback URL.
     */
    public static String getURL(final ChannelElement channel) {
        String url = "http://media.example/logos/0.png";
        try {
            url = new URL("http", "media.example", channel.getImage()).toString();
        } catch (Exception ignored) {
        }
        return url;
    }

    /**
     * Returns 0 the first time id is seen, then one more on each call.
     */
    public static int getGenNextIndex(String id) {
        // Example: calls with 'a', 'a', 'b' return 0, 1, 0.
        if (!genCounter.containsKey(id)) {
            genCounter.put(id, 0);
        }
        int value = genCounter.get(id);
        genCounter.put(id, value + 1);
        return value;
    }

    /**
     * Maps Calendar day constants to a Monday-first position from 0 to 6, so Monday gives 0 and
     * Sunday gives 6. Any other int throws.
     */
    public static int getDayOfWeekPos(int day) {
        switch (day) {
            case Calendar.SATURDAY: return 5;
            case Calendar.SUNDAY: return 6;
            case Calendar.MONDAY: return 0;
            case Calendar.TUESDAY: return 1;
            case Calendar.WEDNESDAY: return 2;
            case Calendar.THURSDAY: return 3;
            case Calendar.FRIDAY: return 4;
            default: throw new IllegalStateException("Impossible day of week.");
        }
    }

    /**
     * Class.cast throws ClassCastException when msg.obj is of another type, and passes a null obj
     * through as null.
     */
    public static <T> T fromMessage(Message msg, Class<T> typeOfT) {
        return typeOfT.cast(msg.obj);
    }

    public static long getServerTime(Message msg) {
        return msg.getData().getLong(Units.ARG_SERVER_TIME);
    }

    /**
     * True when both fall on the same calendar day, with each read in its own Calendar's time
     * zone.
     */
    public static boolean compareDates(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static Date getDateFromTimestamp(int timestamp) {
        // The cast to long comes before the multiply, because 1,700,000,000 * 1000 in int
        // arithmetic would overflow.
        return new Date((long)timestamp * 1000);
    }

    public static Date getDateFromTimestampLong(long timestamp) {
        return new Date(timestamp * 1000);
    }

    public static String getTimestampFromDate(Date date) {
        // Integer division drops the milliseconds, so 1,500 ms gives '1'.
        return String.valueOf(date.getTime() / 1000);
    }

    public static boolean containsString(Bundle src, String key) {
        return src != null && !TextUtils.isEmpty(src.getString(key));
    }

    public static boolean containsKey(Bundle src, String key) {
        return src != null && src.containsKey(key);
    }

    public static String md5(String s) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns negative bytes into 0 to 255, and the padding keeps two
                // digits per byte. For example, 0x0A gives '0a', and the full result is 32
                // lowercase hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = Units.EMPTY;
        }
        return result;
    }

    public static String extractStream(String url) {
        // Drops the first '/ts' and keeps the text before the first space, so 'x/ts y z' gives
        // 'x'.
        return url.replaceFirst("(/ts)", "").split(" ")[0];
    }

    public static List<String> extractOptions(String url) {
        List<String> result = new ArrayList<>();
        if (url != null) {
            String[] items = url.split(" ");
            // Takes everything after the first token. 'x y z' gives [y, z], a string with no space
            // gives an empty list, and two spaces in a row add an empty string.
            result.addAll(Arrays.asList(items).subList(1, items.length));
        }
        return result;
    }

    public static String getComponentName(Context context, String packageName) throws AppNotFoundException {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaStore.Video.Media.INTERNAL_CONTENT_URI, "video/*");

        List<ResolveInfo> playersList = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo rInfo : playersList) {
            if (packageName.equalsIgnoreCase(rInfo.activityInfo.packageName)) {
                return rInfo.activityInfo.name;
            }
        }
        throw new AppNotFoundException();
    }

    public static boolean isNativePlayer(String packageName) {
        return App.getAppPackageName().equals(packageName) || Units.PLAYER_WIDE_PKG.equals(packageName);
    }

    public static void pathStreamInfoFromSchedule(StreamInfo dest, ProgramElement source) {
        dest.setProgramName(source.getProgramName());
        dest.setStart(source.getStart());
        dest.setEnd(source.getEnd());
        dest.setLive(source.isLive());
    }
}
