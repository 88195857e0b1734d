/*
 * Scans with each loadable module on a background thread and gathers what they report. The thread
 * loads each id from ModuleManager.getModuleIds, gives the module one shared environment Bundle
 * and this task, calls scan, and stores any MALWARE_ARRAY result in the malwareMap data. It posts
 * message 1 after each scanned module and message 2 once the loop ends.
 */
package com.pelsavio.tmmssuite.cleantool;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.app.TaskControl;
import com.pelsavio.tmmssuite.core.app.task.ThreadTask;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Set;

public class ScanTask extends ScanTaskBase implements ScanTaskKeys {
    /**
     * Set by the scan thread and read by cancelModuleScan, so a cancel reaches whichever module is
     * scanning at that moment.
     */
    private CleanToolModule currentModule;
    private Thread scanThread;

    private void clearScanThread() {
        scanThread = null;
    }

    @Override
    protected void onReady() {
        super.onReady();
        // A new empty map for each run, which the scan thread then fills with put.
        data.set(malwareMap, new HashMap<String, String[]>());

        scanThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.info("=========== clean tool scan task begin");
                ModuleManager moduleManager = ModuleManager.getInstance();
                Bundle env = new Bundle();

                Set<Integer> moduleIds = moduleManager.getModuleIds();
                int moduleIndex = 0;
                int totalModules = moduleIds.size();

                for (int moduleId : moduleIds) {
                    // if task is cancelled, then just return
                    if (getState() == TaskControl.TaskState.Cancelled) {
                        // Cancellation is only seen between modules; returning here also skips the
                        // final 100% progress and postMessage(2).
                        return;
                    }
                    // calculate the progress based on module numbers
                    float progress = moduleIndex++ * 100.0F / totalModules;
                    // Progress is taken before each module, so with 4 modules it reads 0, 25, 50
                    // and 75, and 100 is set after the loop.
                    data.set(ThreadTask.progressKey, progress);

                    currentModule = moduleManager.loadModule(moduleId);
                    if (currentModule == null) {
                        // loadModule gives null when the class can't be loaded or instantiated;
                        // the index has already advanced, so progress still moves past this
                        // module.
                        continue;
                    } else {
                        data.set(scanModuleName, currentModule.getName());
                    }

                    Logger.info("module " + currentModule.getName() + " scan start.");
                    currentModule.setEnv(env);
                    currentModule.setScanTask(ScanTask.this);

                    Bundle results = new Bundle();
                    currentModule.scan(results);

                    Logger.info("module " + currentModule.getName() + " scan end.");
                    // get malwares found by the module
                    String[] malwares = results.getStringArray("MALWARE_ARRAY");
                    // match module id and malwares
                    if (malwares != null && malwares.length > 0) {
                        Logger.info("find malwares: " + TextUtils.join("\n", malwares));
                        // Keyed by the id the module reports about itself, not by the loop's
                        // moduleId.
                        data.get(malwareMap).put(String.valueOf(currentModule.getId()), malwares);
                    }

                    postMessage(1);
                }
                data.set(ThreadTask.progressKey, 100.0f);
                postMessage(2);
                Logger.info("=========== clean tool scan task end");
            }
        });
        scanThread.start();
    }

    @Override
    protected void onCancel() {
        super.onCancel();

        cancelModuleScan();
        // Only drops the reference; the thread keeps running until it next checks the cancelled
        // state.
        clearScanThread();
    }

    @Override
    protected void onError() {
        super.onError();
        clearScanThread();
    }

    @Override
    protected void onDone() {
        super.onDone();
        clearScanThread();
    }

    private void cancelModuleScan() {
        // cancelScan is called from an AsyncTask instead of the calling thread.
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (currentModule != null) {
                    currentModule.cancelScan();
                }
                return null;
            }

        }.execute();

    }
}
