package com.brilazo.youlaohu.h5gamebox.thirdparty.crop;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Loads local image files into the picker's grid cells, through Picasso.
 */
public class ImageLoader {
    public enum Type {
        LIFO
    }

    private static ImageLoader instance;

    /**
     * One shared loader; Picasso keeps its own thread pool, so the thread count and order are
     * taken as given.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(String path, ImageView imageView) {
        Picasso.with(imageView.getContext()).load(new File(path)).fit().centerCrop().into(imageView);
    }
}
