package io.dcloud.common.download.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/*
 * Stand-in for the io.dcloud runtime's download task: one download of a URL to a file, the work a
 * TaskQueue runs. execute() starts it on its own thread; when it ends, it leaves its queue.
 * cancel() and release() stop it; a download that fails or is stopped leaves no file.
 */
public class Task {
    public int priority;
    public TaskQueue queue;
    private final String url;
    private final File file;
    private volatile boolean stopped = false;

    public Task(String url, File file, int priority) {
        this.url = url;
        this.file = file;
        this.priority = priority;
    }

    public void execute() {
        new Thread() {
            public void run() {
                download();
            }
        }.start();
    }

    private void download() {
        boolean done = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while (!stopped && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            done = !stopped;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!done) {
            file.delete();
        }
        // the queue's worker moves tasks into the running list under its lock; none after dispose
        LinkedList<Task> running = queue.runningTasks;
        if (running != null) {
            synchronized (running) {
                queue.removeTask(this);
            }
        }
    }

    public void cancel() {
        stopped = true;
    }

    public void release() {
        cancel();
    }
}
