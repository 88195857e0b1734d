package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.cache;

import android.content.Context;

import java.io.File;

/**
 * Where the snoop camera keeps its photos: a folder of the app's own files, made on first use.
 */
public class ImageLoader {
    public static File getDiskCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), "snoop_camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
