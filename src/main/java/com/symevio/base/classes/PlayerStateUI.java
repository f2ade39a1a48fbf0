/*
 * Which player overlay is shown: none, a side or bottom panel, the audio tracks or the tuner.
 */
package com.symevio.base.classes;

public enum PlayerStateUI {
    NONE, LEFT, RIGHT, BOTTOM, AUDIO_TRACKS, TUNER
}
