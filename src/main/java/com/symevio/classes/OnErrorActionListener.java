package com.symevio.classes;

/**
 * Callback taking the code of the error whose action was dismissed.
 */
public interface OnErrorActionListener {
    /**
     * Performing action
     * @param code Error code which was interact with
     */
    void onErrorActionDismiss(int code);
}
