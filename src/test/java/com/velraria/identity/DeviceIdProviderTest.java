/*
 * Checks that DeviceIdProvider.getDeviceId returns a fixed fallback id until a device_id file
 * exists in the app's files directory, and afterwards returns that file's contents.
 */
package com.velraria.identity;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {

    @Test
    public void theDeviceIdIsTheStoredOneAndTheDefaultWhileNoneIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This check must come before the write below, because once the file exists the stored id
        // is returned instead.
        assertEquals("ffffffffffffffffffffffff", DeviceIdProvider.getDeviceId(app));

        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "device_id"))) {
            out.write("a1b2c3d4e5f6\n".getBytes("UTF-8"));
        }
        // The file holds a trailing newline that the expected value lacks, so the read trims it.
        assertEquals("a1b2c3d4e5f6", DeviceIdProvider.getDeviceId(app));
    }
}
