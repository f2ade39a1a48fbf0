package com.symevio.base.utils;

import android.view.View;

public class AnimUtils {

    private static final long DURATION = 300L;

    private AnimUtils() {
    }

    /**
     * Shows the view and fades it from transparent to opaque.
     */
    public static void fadeIn(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION);
    }

    /**
     * Fades the view out and then hides it, so it takes no touches. A fade-in started meanwhile
     * cancels the hiding.
     */
    public static void fadeOut(View view) {
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(() -> view.setVisibility(View.INVISIBLE));
    }
}
