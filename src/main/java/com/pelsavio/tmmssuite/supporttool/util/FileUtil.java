package com.pelsavio.tmmssuite.supporttool.util;

import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.supporttool.device.DeviceInfoCollector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The support tool's files: a collection writes its logs into the base (collect) directory; each save
 * zips them into the dump directory, where the zips wait to be sent ("temp" files). The files
 * prepared for a send are its "cache" files; once sent they are kept as ".bak". The static flags
 * hold the collection state the app's screens and crash handler set.
 */
public class FileUtil {
    private static final String TAG = SupportPaths.getTag(FileUtil.class);

    private static boolean logCollecting = false;
    private static boolean logCollectEnabled = false;
    private static boolean crashCollecting = false;
    private static boolean crashPending = false;
    private static boolean saving = false;

    private final Context context;
    private int logType = 0;
    private int progress = 0;
    private boolean autoFlush = false;
    private File[] cacheFiles = null;

    public FileUtil(Context context) {
        this.context = context;
    }

    /**
     * A collection the user started runs until it is stopped (dump mode).
     */
    public static void setLogCollecting(boolean collecting) {
        logCollecting = collecting;
    }

    public static boolean isDumpMode() {
        return logCollecting;
    }

    public static void setLogCollectEnabled(boolean enabled) {
        logCollectEnabled = enabled;
    }

    public static void setCrashCollecting(boolean collecting) {
        crashCollecting = collecting;
    }

    public static void setCrashPending(boolean pending) {
        crashPending = pending;
    }

    public static void setSaving(boolean isSaving) {
        saving = isSaving;
    }

    /**
     * Makes the collect and dump directories; clean empties the collect directory first.
     */
    public static void prepareLogDir(boolean clean) {
        FileUtil fileUtil = new FileUtil(ActionRunner.getValue(AppKeys.appContextKey));
        File base = new File(fileUtil.getBaseDir());
        if (clean) {
            delete(base.listFiles());
        }
        base.mkdirs();
        fileUtil.getDumpDir().mkdirs();
    }

    private static void delete(File[] files) {
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delete(file.listFiles());
                }
                file.delete();
            }
        }
    }

    public String getFilesRoot() {
        return context.getFilesDir().getParent();
    }

    public String getBaseDir() {
        return SupportPaths.getCollectDir(context);
    }

    private File getDumpDir() {
        return new File(SupportPaths.getDumpDir(context));
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setAutoFlush(boolean autoFlush) {
        this.autoFlush = autoFlush;
    }

    /**
     * The save type from which the user is asked again to send a crash log.
     */
    public void setCrashThreshold(int type) {
        context.getSharedPreferences("log_collector", Context.MODE_PRIVATE).edit().putInt("crash_threshold", type).commit();
    }

    /**
     * Writes the lines to the collect directory's log; with auto flush they are added to it.
     */
    public boolean save(List<String> lines) {
        File base = new File(getBaseDir());
        base.mkdirs();
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(base, "log.txt"), autoFlush);
            for (String line : lines) {
                writer.write(line);
                writer.write("\n");
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "save log failed", e);
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                Logger.error(TAG, "close log failed", e);
            }
        }
    }

    /**
     * Zips everything in the collect directory into a new temp file; null when there is nothing
     * to zip or the zip cannot be written.
     */
    public File createZip(int type) {
        File[] files = new File(getBaseDir()).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        getDumpDir().mkdirs();
        File zip = new File(getDumpDir(), "TMMS_" + type + "_" + logType + "_" + System.currentTimeMillis() + ".zip");
        return zip(files, zip) ? zip : null;
    }

    public File createZipForSimLock() {
        return createZip(103);
    }

    /**
     * Zips the files into one, in the app's cache directory.
     */
    public File combineFiles(File[] files) {
        File zip = new File(context.getCacheDir(), "TMMS_combined_" + System.currentTimeMillis() + ".zip");
        return zip(files, zip) ? zip : null;
    }

    private boolean zip(File[] files, File zip) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new java.io.FileOutputStream(zip));
            for (File file : files) {
                addToZip(out, file, "");
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "zip failed", e);
            zip.delete();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Logger.error(TAG, "close zip failed", e);
            }
        }
    }

    private void addToZip(ZipOutputStream out, File file, String prefix) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, prefix + file.getName() + "/");
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(prefix + file.getName()));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The zips waiting to be sent; with sent also the ones kept after sending.
     */
    public File[] getTempFiles(boolean sent) {
        List<File> list = new ArrayList<File>();
        File[] files = getDumpDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".zip") || (sent && file.getName().endsWith(".zip.bak"))) {
                    list.add(file);
                }
            }
        }
        return list.toArray(new File[list.size()]);
    }

    public boolean hasTempFiles() {
        return getTempFiles(false).length > 0;
    }

    /**
     * Marks the files as the ones under sending.
     */
    public void prepareFiles(File[] files) {
        cacheFiles = files;
    }

    /**
     * The files prepared for sending, or null when none are.
     */
    public File[] getCacheFiles() {
        return cacheFiles;
    }

    /**
     * The zips waiting to be sent, or else the collected log files.
     */
    public List<File> getLogFiles(boolean zipped) {
        if (zipped) {
            return Arrays.asList(getTempFiles(false));
        }
        File[] files = new File(getBaseDir()).listFiles();
        return files == null ? new ArrayList<File>() : Arrays.asList(files);
    }

    /**
     * True while the collected logs stay within the size limit, in bytes.
     */
    public boolean checkFileLimit(int limit) {
        long total = 0;
        for (File file : getLogFiles(false)) {
            total += file.length();
        }
        return total <= limit;
    }

    /**
     * Asks the support tool to send the saved logs of this type (103: the SIM lock's).
     */
    public void sendFile(int type) {
        Intent intent = new Intent("com.pelsavio.tmmssuite.supporttool.SEND_FILE_TO_CTIS_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra(DeviceInfoCollector.TCODE_KEY, type == 103 ? "SimLock" : "General");
        context.sendBroadcast(intent);
    }

    /**
     * Deletes the collected logs and the zips waiting to be sent.
     */
    public void cleanUp(int type) {
        Logger.debug(TAG, "clean up " + type);
        delete(new File(getBaseDir()).listFiles());
        delete(getTempFiles(false));
    }
}
