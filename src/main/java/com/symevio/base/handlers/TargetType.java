/*
 * Lists the three kinds of UI host: activity, fragment and dialog.
 */
package com.symevio.base.handlers;

public enum TargetType {
    ACTIVITY, FRAGMENT, DIALOG
}
