/*
 * Tests TaskQueue and NetworkReceiver. The first test serves one file from a local HTTP server and
 * adds two tasks to the started queue's pendingTasks. It then polls until both the pending and the
 * running lists are empty, and checks that the served bytes were written and that the failed task
 * left no file. The second test registers the receiver for connectivity and SIM broadcasts. It
 * checks that each broadcast becomes one AppMgr command 1 event carrying the matching event type
 * and two null slots.
 */
package io.dcloud.common.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import io.dcloud.common.core.Event;
import io.dcloud.common.core.EventProcessor;
import io.dcloud.common.core.Modules;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download queue running download tasks, and the network receiver. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void queueRunsDownloadsToFiles() throws Exception {
        final byte[] body = "game package".getBytes("UTF-8");
        // Port 0 lets the system choose a free port, which is read back below to build the URLs.
        // Only /game.zip has a handler, so the request for /missing.zip gets an error status.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File dir = Files.createTempDirectory("downloads").toFile();
        File got = new File(dir, "game.zip");
        File missing = new File(dir, "missing.zip");
        TaskQueue queue = new TaskQueue();
        queue.start();
        try {
            // The queue is already running when the tasks are added, and the lock on the list
            // covers both adds.
            synchronized (queue.pendingTasks) {
                queue.pendingTasks.add(new Task(base + "/game.zip", got, 0));
                queue.pendingTasks.add(new Task(base + "/missing.zip", missing, 0));
            }
            // Waits at most 10 s, checking every 20 ms. The asserts below run whether or not the
            // wait timed out.
            long end = System.currentTimeMillis() + 10000;
            while (!(queue.pendingTasks.isEmpty() && queue.runningTasks.isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(queue.runningTasks.isEmpty());
            assertArrayEquals(body, Files.readAllBytes(got.toPath()));
            // a failed download leaves no file
            assertFalse(missing.exists());
        } finally {
            // dispose and stop(0) run even when an assert fails, so neither the queue nor the
            // server outlives the test.
            queue.dispose();
            server.stop(0);
        }
    }

    @Test
    public void networkBroadcastsBecomeAppEvents() {
        final List<Object> events = new ArrayList<>();
        NetworkReceiver receiver = new NetworkReceiver(new EventProcessor() {
            @Override
            public Object processEvent(Modules.ModuleType module, int command, Object args) {
                // Records module, command and the args array as a list, so the check also sees the
                // two null slots that follow the event type.
                events.add(module + " " + command + " " + Arrays.asList((Object[]) args));
                return null;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        context.registerReceiver(receiver, filter);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        context.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // The broadcasts are delivered on the main looper; idling it runs both receives before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(
                "AppMgr 1 [" + Event.EventType.onDeviceNetChanged + ", null, null]",
                "AppMgr 1 [" + Event.EventType.onSimStateChanged + ", null, null]"), events);
    }
}
