package com.symevio.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * A seek bar that moves its progress itself on D-pad left/right and reports the new progress to
 * the hardware listener. It does not seek: the activity does that when the move is confirmed.
 */
public class SeekBar extends android.widget.SeekBar {

    public interface OnHardwareChangeListener {
        void onProgressChanged(int progress);
    }

    private OnHardwareChangeListener mHardwareListener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public android.graphics.drawable.Drawable getThumbDrawable() {
        return getThumb();
    }

    public void setHardwareListener(OnHardwareChangeListener listener) {
        mHardwareListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled() && (KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)) {
            int step = getKeyProgressIncrement();
            // setProgress keeps the value within 0..max.
            setProgress(getProgress() + (KeyEvent.KEYCODE_DPAD_LEFT == keyCode ? -step : step));
            if (mHardwareListener != null) {
                mHardwareListener.onProgressChanged(getProgress());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
