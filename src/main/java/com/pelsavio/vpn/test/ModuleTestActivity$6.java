package com.pelsavio.vpn.test;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pelsavio.vpn.common.VersionInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

class ModuleTestActivity$6 implements Runnable {
    final ModuleTestActivity activity;

    ModuleTestActivity$6(ModuleTestActivity activity) {
        this.activity = activity;
    }

    /**
     * Dumps the logcat buffer into the cache directory, zips it to external storage, and opens an
     * email chooser with the zip attached. Any IOException stops the rest and is only printed.
     */
    public void run() {
        try {
            String filePath = activity.getCacheDir().getAbsolutePath();
            // The -d flag makes logcat dump and exit, so the read loop below reaches end of stream
            // instead of blocking.
            Process process = Runtime.getRuntime().exec("logcat -d -v long");
            File logFile = new File(filePath, "YAMAYODebugLog.txt");
            Log.d("QA_ModuleTest", (new StringBuilder("Preparing debug log collection. file: ")).append(logFile.getAbsolutePath()).toString());
            // An earlier log file is removed so this run starts from an empty file.
            if (logFile.exists())
                logFile.delete();
            logFile.createNewFile();
            FileOutputStream outputstream = new FileOutputStream(logFile);
            PrintStream printFileOutputStream = new PrintStream(outputstream);
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            // Lines are copied one at a time until readLine returns null, which happens when the
            // process output closes.
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
                printFileOutputStream.println(line);
            bufferedReader.close();
            reader.close();
            printFileOutputStream.close();
            outputstream.close();
            // The zip is written to the external storage root so the mail app can read it; the
            // attachment URI below has to name the same file.
            activity.compressFile(logFile.getAbsolutePath(), (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()))).append("/YAMATO_DebugLog.zip").toString());
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.EMAIL", new String[] {
                "qa_one@mail.example", "qa_two@mail.example", "qa_three@mail.example"
            });
            intent.putExtra("android.intent.extra.SUBJECT", (new StringBuilder("YAMATO DebugLog Version :")).append(VersionInfo.getFullVerString()).toString());
            intent.putExtra("android.intent.extra.TEXT", "");
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "YAMATO_DebugLog.zip")));
            activity.startActivity(Intent.createChooser(intent, "send email"));
            Log.d("QA_ModuleTest", "Email debug log finished");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
