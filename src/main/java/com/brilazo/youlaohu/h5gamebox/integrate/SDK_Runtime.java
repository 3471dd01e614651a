/*
 * Extends PandoraEntry. After the superclass has handled a key press, a menu key press starts the
 * camera image-capture intent, with its output set to a fixed file path and request code 110. The
 * superclass result is always returned, so this extra step never changes whether the key counts as
 * consumed.
 */
package com.brilazo.youlaohu.h5gamebox.integrate;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.a.w;

import java.io.File;

public class SDK_Runtime extends PandoraEntry {

    private w mResultListener;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The listener is built and passed to io.dcloud.feature.a.b.a_2.c().a only while
            // mResultListener is still null, which happens once per activity instance. The field
            // is assigned inside the call's argument.
            if (mResultListener == null) io.dcloud.feature.a.b.a_2.c().a(mResultListener = new w() {

                @Override
                public boolean onExecute(w.a_2 eventType, Object args) {
                    Object[] dd = (Object[]) args;
                    int requestCode = (int) dd[0];
                    int resultCode = (int) dd[1];

                    if (eventType == w.a_2.onActivityResult) {

                    }

                    return false;
                }
            }, w.a_2.onActivityResult);

            Intent i = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File("/sdcard/t/1.png")));
            startActivityForResult(i, 10 + 100);

        }

        return ret;
    }

}
