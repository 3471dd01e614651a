/*
 * Turns system package install and removal broadcasts into app-level broadcasts that carry the
 * bare package name under the "packageName" extra.
 */
package com.brilazo.youlaohu.h5gamebox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String data = intent.getDataString();
            if (data != null) {
                // The data string has the form "package:<name>", so the part after the colon is
                // the name; "package:com.example.game" gives "com.example.game".
                String packageName = data.split(":")[1];
                if (packageName != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.putExtra("packageName", packageName);
                    // Any action other than package-added, not only removal, is forwarded with the
                    // remove action.
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        broadcastIntent.setAction("com_brilazo_youlaohu_package_added");
                    } else {
                        broadcastIntent.setAction("com_brilazo_youlaohu_package_remove");
                    }
                    context.sendBroadcast(broadcastIntent);
                }
            }
        }
    }
}
