/*
 * Callback contract to show a warning text and later hide it again.
 */
package com.symevio.base.interfaces;

public interface OnToastListener {
    void showWarning(String text);
    void hideWarning();
}
