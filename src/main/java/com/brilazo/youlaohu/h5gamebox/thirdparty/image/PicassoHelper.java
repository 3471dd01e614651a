/*
 * Thin wrappers over Picasso for loading into an ImageView: load2 cancels any earlier request on
 * the same view, then loads either a fixed resource or a URL with that resource as placeholder and
 * error image. A null view makes both methods do nothing.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoHelper {

    public static void cancelLoad(Context context, ImageView iv) {
        if (iv != null) {
            Picasso.with(context).cancelRequest(iv);
        }

    }

    public static void load2(Context context, String url, int defAndErrResId, ImageView iv) {
        if (iv != null) {
            // Cancelling first keeps a slower, older request from replacing the newer image on a
            // reused view.
            cancelLoad(context, iv);

            // A null or empty url loads the resource directly, with no placeholder step.
            if (TextUtils.isEmpty(url)) {
                Picasso.with(context)
                        .load(defAndErrResId)
                        .into(iv);

            } else {
                Picasso.with(context)
                        .load(url)
                        .placeholder(defAndErrResId)
                        .error(defAndErrResId)
                        .into(iv);

            }
        }
    }

}
