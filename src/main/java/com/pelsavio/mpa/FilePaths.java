/*
 * Builds paths for MPA files under the app's external files directory, and returns null whenever
 * external storage is not mounted or that directory is unavailable.
 */
package com.pelsavio.mpa;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FilePaths {
    public static String getLastProtoPath(Context ctx) {
        String root = getPlatinumDirectory(ctx);
        // Example: with a files dir of /sdcard/app/files this gives
        // /sdcard/app/files/mpa/platinum/last.proto.
        return TextUtils.isEmpty(root) ? null : root + File.separator + "last.proto";
    }

    public static String getPlatinumDirectory(Context ctx) {
        String root = null;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File externalFilesDir = ctx.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                root = new StringBuilder(externalFilesDir.getPath()).append("/mpa/platinum").toString();
            }
        }
        return root;
    }
}
