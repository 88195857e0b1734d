/*
 * Keeps a single encrypted record on external storage that several app packages consult to decide
 * whether this app may run its data collection now. readInfo creates the record on first use.
 * Otherwise it locks the file (with retries), decrypts the stored CollectRecord text and asks
 * isCollectAllowed. On approval it overwrites the file with a fresh record naming this package and
 * the current time and returns it. A null return means collection is not allowed, storage is
 * unavailable or something failed. writeInfo replaces the file content outright, and both paths
 * encrypt and decrypt with the key that buildKey produces once and getKey caches.
 */
package com.pelsavio.mpa.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.mpa.CollectRecord;
import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.datacollect.CollectPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class MpaInfoStore {
    public  static final String TAG = MpaLog.tagFor(MpaInfoStore.class);

    /**
     * Built lazily by getKey and kept for the life of the process; there is no synchronization,
     * but concurrent first calls would each compute the same value.
     */
    private static String cachedKey = null;

    /**
     * Does nothing when external storage is not mounted. It removes an existing file, or creates
     * missing parent directories, then writes the encrypted hex text. If encryption returns null
     * the newly created file is left empty. Exceptions inside are printed and swallowed, so only a
     * failing close() propagates to the caller.
     */
    public static void writeInfo(String str) throws Exception {
        if(! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(getInfoPath());
            if (file.exists()) {
                file.delete();
            }
            else {
                // The result of mkdirs is not checked; if it fails, the FileOutputStream
                // constructor throws and the catch below handles it.
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            str = CryptoUtil.encrypt(getKey(), str);
            if (str != null) {
                fos.write(str.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                fos.close();
        }
    }
    public static CollectRecord readInfo(Context context) {
        CollectRecord result = null;

        if(! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return result;
        }


        RandomAccessFile raf = null;
        FileChannel channel = null;
        FileLock lock =null;
        try {
            String path = getInfoPath();
            if (TextUtils.isEmpty(path)) {
                return result;
            }
            File file = new File(path);
            if (!file.exists()) {
                // No record exists yet, so this package claims collection with version 6 and the
                // current time, writes that record and returns it; the first caller is therefore
                // allowed.
                result = new CollectRecord(6, context.getPackageName(), System.currentTimeMillis());
                MpaInfoStore.writeInfo(result.toString());
                return result;
            }

            raf = new RandomAccessFile(file, "");
            channel = raf.getChannel();

            // Allows up to 10 attempts, 1000 ms apart. Only an exception from tryLock (such as an
            // overlapping lock held in this process) leads to a retry. tryLock returning normally,
            // including returning null when another program holds the lock, ends the loop.
            int retryCount  = 10 ;
            int sleepTime = 1000;
            while(retryCount-- > 0){
                try {
                    lock = channel.tryLock();
                    break;
                } catch (Exception e) {
                    Log.e(TAG, "other process is operating the MPA.info, sleep " +
                            sleepTime + "millsecond");
                }
                // Sleeping only happens after a failed attempt because break skips it, so the
                // worst-case wait is about ten seconds.
                Thread.sleep (sleepTime);
            }
            // the file is read even when no lock could be obtained
            byte[] buffer = new byte[1024];
            // Each 1024-byte chunk is decoded whole, so the last, partly filled chunk adds
            // trailing NUL characters; the trim() calls below strip them, because trim removes
            // every char up to and including space.
            StringBuffer strBuffer = new StringBuffer();
            while (raf.read(buffer) != -1) {
                strBuffer.append(new String(buffer, "utf-8"));
                buffer = new byte[1024];
            }
            if(MpaLog.LogFlags.enableDebug) {
                Log.d(TAG, "before decrypt:" + strBuffer.toString().trim());
            }
            // If decryption fails, readInfo stays null and isCollectAllowed treats that like a
            // missing record, so unreadable content gets overwritten with a fresh one.
            String decryptData = CryptoUtil.decrypt(getKey(), strBuffer.toString().trim());
            CollectRecord readInfo = null;
            if (decryptData != null) {
                if(MpaLog.LogFlags.enableDebug) {
                    Log.d(TAG, "after decrypt:" + decryptData);
                }
                readInfo = new CollectRecord(decryptData.trim());
            }
            if(isCollectAllowed(context,readInfo)){
                result = new CollectRecord(6,context.getPackageName(), System.currentTimeMillis());
                // The earlier reads left the file pointer at the end; setLength(0) moves it back
                // to 0, so the write below starts at the beginning.
                raf.setLength(0);
                String tmpStrContext = CryptoUtil.encrypt(getKey(),result.toString());
                if(tmpStrContext!=null){
                    raf.write(tmpStrContext.getBytes("utf-8"));
                }
                else{
                    // On encryption failure the file stays truncated and null is returned, so the
                    // caller does not collect.
                    result = null;
                }
            }
        } catch (Exception e) {
            // Any exception, including an InterruptedException from the retry sleep, makes the
            // result null.
            e.printStackTrace();
            result = null;
        } finally {
            // The lock is released before its channel and file are closed, and each close is
            // guarded on its own so that one failure does not skip the rest.
            if(lock!=null){
                try {
                    lock.release();
                } catch (IOException e) {

                    if(e!=null){
                        e.printStackTrace();
                    }
                }
            }
            if(channel!=null){
                try {
                    channel.close();
                } catch (IOException e) {

                    if(e!=null){
                        e.printStackTrace();
                    }
                }
            }
            if(raf!=null){
                try {
                    raf.close();
                } catch (IOException e) {

                    if(e!=null){
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null when external storage is not mounted; otherwise the path is the external
     * storage root followed by fixed segments.
     */
    public static String getInfoPath() {
        String path = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + "" + File.separator + "";
        }
        return path;
    }
    /**
     * Checks in order: no record, allowed; stored version below 6, allowed; record written by this
     * package, allowed; record from another package that is still installed, allowed only once the
     * limit interval has passed; record from a package no longer installed, allowed. Example: with
     * a one-day limit and another installed package that recorded two hours ago, the result is
     * false.
     */
    private static boolean isCollectAllowed(Context context,CollectRecord result){

        boolean allowed = true;
        if(result !=null){
            String packageName = context.getPackageName();
            int apiVersion = result.getVersionCode();
            String oringialPackagename = result.getPackageName();
            long utcTime = result.getTimeStamp();
            if(6 > apiVersion){
                if(MpaLog.LogFlags.enableDebug) {
                    Log.d(TAG, "Current MPA is higher version");
                }
                allowed = true;
            }
            else if(!TextUtils.isEmpty(oringialPackagename) && packageName.equals(oringialPackagename)){
                if(MpaLog.LogFlags.enableDebug) {
                    Log.d(TAG, "Current MPA is itslef!");
                }
                allowed = true;
            }
            else if(isPackageInstalled(context, result.getPackageName())){
                CollectPreferences pref = new CollectPreferences(context);
                long limitInterval = pref.getNotDataCollectionLimitInterval();
                long nowTime = System.currentTimeMillis();
                // A stored time at or after now (for example after a clock change) makes the
                // difference zero or negative, so such a record cannot block collection until the
                // clock catches up.
                if(nowTime - utcTime >= limitInterval || nowTime - utcTime <= 0){
                    allowed = true ;
                    if(MpaLog.LogFlags.enableDebug) {
                        Log.d(TAG, "Current Time(" + TimeFormat.formatDate(System.currentTimeMillis())
                                + ") - Last collect Time(" + TimeFormat.formatDate(utcTime) + ")Limit Interval:" + TimeFormat.formatDuration(limitInterval));
                    }
                }
                else {
                    allowed = false;
                }
            }
            else{
                if(MpaLog.LogFlags.enableDebug) {
                    Log.d(TAG, "The other product is uninstall:" + result.getPackageName());
                }
                allowed = true;
            }
        }
        else{
            if(MpaLog.LogFlags.enableDebug) {
                Log.d(TAG, "No MPA.info file");
            }
        }
        return allowed;

    }
    /**
     * GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept. An empty name
     * or a NameNotFoundException yields false.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        boolean installed = false;
        if(! TextUtils.isEmpty(packagename)){
            try {
                context.getPackageManager().getApplicationInfo(
                        packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return installed;
    }
    private static String getKey(){
        if(cachedKey == null){
            cachedKey = buildKey();
        }
        return cachedKey;
    }
    /**
     * XORs the two byte arrays over the shorter length, hex-encodes the result and appends a fixed
     * suffix. It depends only on constants, so every run and every package using this code derives
     * the same key.
     */
    private static String buildKey(){
        byte[] source = "ACME#!".getBytes();
        byte[] dateSource = "".getBytes();
        byte[] dest = new byte[source.length < dateSource.length ? source.length:dateSource.length];
        for(int i = 0 ; i< dest.length;i++){
             dest[i] = (byte)(source[i] ^ dateSource[i]);
        }
        return CryptoUtil.toHex(dest) + "%1%.";
    }


}
