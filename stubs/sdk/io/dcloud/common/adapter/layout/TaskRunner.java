package io.dcloud.common.adapter.layout;

import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the io.dcloud runtime's task runner: runs a callback with its argument on the main
 * (UI) thread, after the caller's current work.
 */
public class TaskRunner {
    public interface TaskCallback {
        void run(Object args);
    }

    public static void execute(final TaskCallback callback, final Object args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.run(args);
            }
        });
    }
}
