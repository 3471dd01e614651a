package com.brilazo.youlaohu.h5gamebox;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start command: runs the app from its launcher to the home tab against the stand-in server,
 * prints what the screen shows and saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> launcher.isFinishing(), 20000));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        final RecyclerView list = main.findViewById(R.id.container).findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 20000));
        Screens.waitFor(() -> false, 1000);
        System.out.println("The home tab shows: " + Screens.texts(main.getWindow().getDecorView()));
        Screens.shot(main, "target/start.png");
    }
}
