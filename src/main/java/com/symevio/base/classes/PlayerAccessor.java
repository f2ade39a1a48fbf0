/*
 * Opens a video URL in a named external player activity and reports failure through an optional
 * toast listener instead of throwing.
 */
package com.symevio.base.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.symevio.base.R;
import com.symevio.base.interfaces.OnToastListener;

public class PlayerAccessor {

    public static void launch(Context context, String url, String packageName, String componentName,
                              OnToastListener listener) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(packageName, componentName);
            intent.setDataAndType(Uri.parse(url), "video/*");
            context.startActivity(intent);
        } catch (Exception e) {
            if (listener != null) {
                listener.showWarning(context.getString(R.string.text_launch_fail));
            }
        }
    }
}
