/*
 * Polls a playback position about once a second and reports it to an optional callback. start
 * schedules the first tick after one second; each tick reads the position, reports it and
 * schedules the next one, so ticks continue until stop removes the pending message.
 */
package com.symevio.base.classes;

import android.os.Handler;
import android.os.Message;

public class MediaLifecycle {

    public interface PositionHolder {
        int getCurrentPosition();
    }

    public interface OnActionCallback {
        void onChangePosition(long position);
    }

    private static final int UPDATE_POSITION = 10;

    private OnActionCallback mOnActionCallback;
    private final PositionHolder mPositionHolder;

    /**
     * Handler bound to the looper of the thread that creates this object, so ticks and callbacks
     * run on that thread.
     */
    private final Handler mHandler = new Handler() {

        // Alignment example: at position 2300 ms the next tick comes 700 ms later, near the 3000
        // ms mark; at exactly 3000 ms the delay is a full 1000 ms.
        @Override
        public void handleMessage(Message msg) {
            // Получаем текущую позицию воспроизведения с интервалом в 1 секунду
            long pos = mPositionHolder.getCurrentPosition();

            // The callback may be set or cleared at any time; ticks keep running without one.
            if (mOnActionCallback != null) {
                mOnActionCallback.onChangePosition(pos);
            }

            // После выполнения обработчика отправляем сообщение для повтора,
            // выравнивая задержку по границе секунды
            sendMessageDelayed(obtainMessage(UPDATE_POSITION), 1000 - (pos % 1000));
        }
    };

    public MediaLifecycle(PositionHolder positionHolder) {
        mPositionHolder = positionHolder;
    }

    public void start() {
        // Removing first keeps repeated start calls from running parallel tick chains.
        mHandler.removeMessages(UPDATE_POSITION);
        mHandler.sendEmptyMessageDelayed(UPDATE_POSITION, 1000);
    }

    public void stop() {
        mHandler.removeMessages(UPDATE_POSITION);
    }

    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.mOnActionCallback = onActionCallback;
    }
}
