/*
 * Packages feedback content into a protobuf Bundle2 file. The files are zipped into memory, the
 * zip bytes become the bundle's data field, and a stats time range plus optional header and info
 * sections from the request options are added before the bundle is written to the destination
 * file. generatePBFromText first writes a string to a temporary file beside the destination and
 * then takes the same generateFromFiles path, with buildFeedbackRequest, listFilePaths and
 * addFileToZip as helpers of that path.
 */
package com.pelsavio.mpa.feedback;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.battery.ProtoMessages.Bundle2;
import com.pelsavio.mpa.battery.ProtoMessages.Header2;
import com.pelsavio.mpa.battery.ProtoMessages.Info;
import com.pelsavio.mpa.battery.ProtoMessages.Stats;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeedbackPbWriter {
    private static final String logTag = MpaLog.tagFor(FeedbackPbWriter.class);

    private static Bundle2.Builder buildFeedbackRequest(FeedbackApi.RequestOptions options) {
        Bundle2.Builder x = Bundle2.newBuilder();
        Stats.Builder stats = Stats.newBuilder();
        // Start time is the current UTC epoch in seconds, and end time is the same instant shifted
        // by the default time zone's raw offset, which ignores daylight saving. For example, with
        // tick 1,700,000,000,000 ms and an offset of +28,800,000 ms, start is 1,700,000,000 and
        // end is 1,700,028,800.
        long tick = System.currentTimeMillis();
        int offset = Calendar.getInstance().getTimeZone().getRawOffset();
        Calendar chinaCalendar = Calendar.getInstance();
        chinaCalendar.setTime(new Date(tick + offset));
        stats.setStartTime(tick / 1000);
        stats.setEndTime(chinaCalendar.getTimeInMillis() / 1000);
        if (MpaLog.LogFlags.enableDebug)
            Log.d(logTag, "platinum.time.gmt:" + tick / 1000);
        x.setStats(stats);

        // Optional strings are passed to the generated setters only when non-null, since protobuf
        // builders reject null; appId, appKey and clientId are set directly.
        if (options.config != null) {
            Header2.Builder headerBuilder = Header2.newBuilder();
            headerBuilder.setKey(options.config.appId);
            headerBuilder.setValue(options.config.appKey);
            if (options.config.endpointUrl != null)
                headerBuilder.setScope(options.config.endpointUrl);
            if (options.config.version != null)
                headerBuilder.setSource(options.config.version);
            x.setHeader(headerBuilder);
        }
        if (options.clientInfo != null) {
            Info.Builder infoBuilder = Info.newBuilder();
            infoBuilder.setVersion(options.clientInfo.clientId);
            if (options.clientInfo.clientKey != null)
                infoBuilder.setPath(options.clientInfo.clientKey);
            if (options.clientInfo.clientSecret != null)
                infoBuilder.setHash(options.clientInfo.clientSecret);
            if (options.clientInfo.clientName != null)
                infoBuilder.setLabel(options.clientInfo.clientName);
            x.setInfo(infoBuilder);
        }
        return x;
    }

    /**
     * Returns null when the directory cannot be listed, so callers can tell that apart from an
     * empty list; subdirectories are skipped, not descended into.
     */
    private static ArrayList<String> listFilePaths(File dir)
    {
        File[] files = dir.listFiles();
        if (files == null)
            return null;
        ArrayList<String> fileList = new ArrayList<String>();
        for (File file : files)
        {
            if (file.isFile())
            {
                fileList.add(file.getAbsolutePath());
            }
        }
        return fileList;
    }

    public static void generateFromFiles(File srcDir, FeedbackApi.RequestOptions options, File desFile) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zOut = new ZipOutputStream(out);
        if(srcDir.isFile()){
            addFileToZip(srcDir, zOut);
        }else{
            ArrayList<String> filePaths = listFilePaths(srcDir);
            // A directory that cannot be listed ends the call without creating desFile, while an
            // empty directory still yields a bundle holding an empty zip.
            if (filePaths == null)
                return;
            for (int idx = 0; idx < filePaths.size(); ++idx) {
                addFileToZip(new File(filePaths.get(idx)), zOut);
            }
        }
        // Closing writes the zip's central directory, which must be in the buffer before
        // toByteArray copies it.
        zOut.flush();
        zOut.close();
        ByteString data = ByteString.copyFrom(out.toByteArray());

        Bundle2.Builder bundleBuilder = buildFeedbackRequest(options);
        bundleBuilder.setData(data);

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(desFile);
            Bundle2 bundle2 = (Bundle2) bundleBuilder.build();
            bundle2.writeTo(output);
            out.close();
            output.flush();
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }


    private static void addFileToZip(File src, ZipOutputStream zOut) throws IOException {
        // Entries are named by file name only, so every file sits at the zip root; the file is
        // copied in 1024-byte chunks and the entry is closed before the next putNextEntry.
        zOut.putNextEntry(new ZipEntry(src.getName()));
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            final int BUF_LEN = 1024;
            byte[] data = new byte[BUF_LEN];
            int count;
            while ((count = in.read(data, 0, BUF_LEN)) != -1) {
                zOut.write(data, 0, count);
            }
            zOut.closeEntry();
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * The temporary text file is named fileName and placed in desFile's parent directory, which is
     * created if needed. An existing file of that name is deleted first, and FileWriter encodes
     * the text with the platform default charset.
     */
    public static void generatePBFromText(String fileName, String plainText,  FeedbackApi.RequestOptions options, File desFile) throws IOException {
        if (MpaLog.LogFlags.enableDebug)
            Log.d(logTag, "generatePB from text, fileName:" + fileName + ", plainText:" + plainText + ", desFile:" + desFile);

        //create folder
        File dir = desFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File textFile = new File(dir, fileName);
        if(textFile.exists()){
            textFile.delete();
        }
        //write text to file
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(textFile);
            fileWriter.write(plainText);
        } catch (IOException e) {
            throw e;
        } finally {
            if(fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }
        //generate pb file
        generateFromFiles(textFile, options, desFile);

        //delete text file
        textFile.delete();
    }
}
