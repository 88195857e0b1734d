/*
 * Builds support tool log tags and paths. BASE_DIR is fixed when the class loads and points to
 * shared external storage. The collect and dump paths sit under the app's private files directory
 * and are only built as strings, not created.
 */
package com.pelsavio.tmmssuite.supporttool.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SupportPaths {
    public static final String BASE_DIR = Environment.getExternalStorageDirectory() + File.separator
            + "TMMS" + File.separator + "supporttool" + File.separator;

    public static String getTag(Class<?> cls) {
        return "SupportTool." + cls.getSimpleName();
    }

    public static final String getCollectDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "collect";
    }

    public static final String getDumpDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "dump";
    }
}
