/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread with an
 * unbounded queue. Favourite requests are gated on login: when the user is logged out, the login
 * screen opens and the task is dropped, not queued.
 */
package com.brilazo.youlaohu.h5gamebox.executor;

import android.content.Context;

import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private ThreadPoolExecutor executor;
    private int poolSize = 1;
    private LinkedBlockingQueue<Runnable> workQueue = null;

    public TaskExecutor() {
        workQueue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum size are both 1 and the queue has no bound, so tasks never run at the
        // same time and are never rejected for capacity.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 0l, TimeUnit.MILLISECONDS, workQueue);
    }

    /**
     * Removes only waiting tasks; a task that is already running continues.
     */
    public void clearQueue() {
        if (null != executor) {
            executor.getQueue().clear();
        }
    }

    public void execute(Runnable task) {
        if (null != task) {
            if(HttpPostTask.class.isInstance(task)){
                Context context = ((HttpPostTask) task).getContext();
                if (!AccountManager.isLoggedIn(context)) {
                    LoginActivity.start(context);
                    return;
                }
            }
            // After shutdown, submitted tasks are ignored silently instead of being rejected.
            if (!executor.isShutdown()) {
                executor.execute(task);
            }

        }
    }

    public void shutdown() {
        if (null != executor) {
            executor.shutdown();
        }
    }
}
