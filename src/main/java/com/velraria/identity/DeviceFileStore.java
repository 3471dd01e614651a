package com.velraria.identity;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The stored device id: the text of the file device_id in the app's files folder, null when there
 * is none.
 */
public class DeviceFileStore {
    private final File file;

    private DeviceFileStore(Context ctx) {
        this.file = new File(ctx.getFilesDir(), "device_id");
    }

    public static DeviceFileStore getInstance(Context ctx) {
        return new DeviceFileStore(ctx);
    }

    public String read() {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
