package com.pelsavio.tmmssuite.core.util;

import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Streams and the app's own APK as a zip.
 */
public class FileUtil {

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /** The installed APK, which carries the update modules among its assets; null if unreadable. */
    public static ZipFile openAuZip() {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        try {
            return new ZipFile(context.getPackageCodePath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The entry's stream, or null when the zip has no such entry. */
    public static InputStream open(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        return entry == null ? null : zip.getInputStream(entry);
    }
}
