/*
 * Three playback states a player can report: playing, paused, and reached the end.
 */
package com.symevio.base.classes;

public enum PlaybackStatus {
    PLAY, PAUSE, END
}
