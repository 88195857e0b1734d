package com.pelsavio.mpa.datacollect;

import android.os.Environment;

/**
 * Storage checks for data collection: the collection file lives on external storage.
 */
class StorageUtil {

    static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
