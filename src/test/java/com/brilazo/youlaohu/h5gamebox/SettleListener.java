package com.brilazo.youlaohu.h5gamebox;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Lets the app's background work (pooled requests, AsyncTasks, plain threads such as a download) end
 * between tests. A reply that lands after a test would post to the main looper while the next test
 * is being set up, and Robolectric runs such posts before it has made that test's application,
 * which then fails with no ActivityThread. */
public class SettleListener extends RunListener {

    @Override
    public void testFinished(Description description) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().matches("pool-.*|AsyncTask #.*|Thread-.*")
                        && t.getState() == Thread.State.RUNNABLE)) {
            Thread.sleep(10);
        }
    }
}
