package com.smarthome.common;

import android.os.Handler;
import android.os.Looper;

public class CommonUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs the task on the main looper after delayMillis milliseconds.
     */
    public static void runMainThreadDelayed(Runnable task, long delayMillis) {
        MAIN_HANDLER.postDelayed(task, delayMillis);
    }
}
