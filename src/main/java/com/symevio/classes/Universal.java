/*
 * Makes a view fire one callback when a touch ends or when the center or enter key is released. It
 * does this by installing a touch listener and a key listener that both call the same OnClick with
 * the view.
 */
package com.symevio.classes;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class Universal {

    public interface OnClick {
        void onClick(View v);
    }

    public static void click(final View view, final OnClick listener) {
        view.setOnTouchListener((v, event) -> {
            boolean handled = false;
            // Only ACTION_UP fires and consumes the event. DOWN and MOVE return false, so the
            // view's own handling still receives them.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onClick(view);
                handled = true;
            }
            return handled;
        });
        view.setOnKeyListener((v, keyCode, event) -> {
            boolean handled = false;
            if (KeyEvent.ACTION_UP == event.getAction() && (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                listener.onClick(view);
                handled = true;
            }
            return handled;
        });
    }

}
