package com.brilazo.youlaohu.h5gamebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Drives screens under Robolectric: lets the main looper and its clock run while the app's
 * background threads (HTTP, Picasso) answer, and reads what a screen shows. */
public final class Screens {
    private Screens() {
    }

    private static final String SERIAL = Build.SERIAL;

    /** Lets go of the screens and the device of earlier tests in this sandbox: Robolectric makes a new
     * application for each test but keeps the support library's LocalBroadcastManager, whose receivers
     * would still be their fragments (an account broadcast would make them send requests of their
     * own), and the serial that newDevice set. */
    public static void forgetEarlierScreens() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", SERIAL);
    }

    /** Makes the app run on another device (a new serial, which the app's device id falls back to),
     * so that a guest or a sign-in made now is this test's own. */
    public static void newDevice() {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", UUID.randomUUID().toString());
    }

    /** The next activity the app started of the given class, passing over others (a permission
     * request, a screen the test does not follow). */
    public static Intent nextStarted(Class<?> activity) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent intent = app.getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !activity.getName().equals(intent.getComponent().getClassName()))) {
            intent = app.getNextStartedActivity();
        }
        assertNotNull("started " + activity.getSimpleName(), intent);
        return intent;
    }

    /** Opens the screen the app just started, of the given class, as the system would. */
    public static <T extends Activity> T open(Class<T> activity) {
        return Robolectric.buildActivity(activity, nextStarted(activity)).setup().visible().get();
    }

    /** Posts a form to the API server stand-in, with the cookie if one is given; the reply's text. */
    public static String post(String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("server.port", 18080) + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, advancing its clock by step ms a turn, until the condition holds. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return condition.call();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Saves a PNG of the activity's window. */
    public static void shot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
