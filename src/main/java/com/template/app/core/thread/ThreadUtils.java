/*
 * Posts work onto the main looper so code on background threads can reach views; the runnable runs
 * later on the main thread, never inline.
 */
package com.template.app.core.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Posts the runnable to the main looper. */
    public static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }
}
