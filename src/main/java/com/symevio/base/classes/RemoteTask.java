/*
 * Runnable that delivers a fixed action code to a listener it holds only weakly, so a posted task
 * does not keep its listener alive; if the listener has been collected, run does nothing.
 */
package com.symevio.base.classes;

import java.lang.ref.WeakReference;

public class RemoteTask<E extends RemoteTask.OnActionListener> implements Runnable {

    private final int actionCode;
    private final WeakReference<E> reference;

    public RemoteTask(E listener, int actionCode) {
        this.actionCode = actionCode;
        this.reference = new WeakReference<>(listener);
    }

    @Override
    public void run() {
        E instance = reference.get();

        if (instance != null) {
            instance.onAction(actionCode);
        }
    }

    public interface OnActionListener {
        void onAction(int actionCode);
    }
}
