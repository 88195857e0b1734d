/*
 * Drives a product self-update through an UpdateTask and turns its lifecycle events into
 * notifications. start4 builds an agent whose ready, step, done, error and cancel actions are the
 * inner tasks here. The done, error and cancel tasks each first run CompletionTask, which logs the
 * update properties, moves the download to a hidden name, clears the ongoing notification, stops
 * the service and drops the agent; only then does each post its own result. The singleton's
 * context, agent, apkPath and progress are shared by these tasks, while checkUpdatable runs a
 * separate agent that only asks whether a newer version exists.
 */
package com.pelsavio.tmmssuite.updateproduct;

import android.content.Context;
import android.os.Handler;

import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.app.task.ThreadTask;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.f.a.ProductDestinationCleaner;
import com.pelsavio.tmmssuite.f.a.ProductDestinationSetup;
import com.pelsavio.tmmssuite.f.a.ProductPropertiesSetup;
import com.pelsavio.tmmssuite.update.AuModuleDeployer;
import com.pelsavio.tmmssuite.update.UpdateTask;

import java.io.File;
import java.util.Properties;
import java.util.Random;

public class ProductUpdateManager {
    public interface UpdateListener {
        void onUpdatableChecked(boolean hasUpdate);
    }

    /**
     * Service hosting the current run; stopService stops it when CompletionTask ends the run, and
     * it stays null when start4 was given null.
     */
    UpdateProductService service = null;

    /**
     * Agent of the current start4 run; null before any run and after CompletionTask, which makes
     * getProperties return null and stop do nothing.
     */
    private UpdateTask updateAgent = null;

    /**
     * Context used for every notification; start4 replaces it with the caller's context, falling
     * back to the value stored under AppKeys.fakeContext.
     */
    private Context context = null;

    private static ProductUpdateManager instance = null;

    /**
     * Highest percentage seen by ProgressTask; it only rises, since reports at or below it are
     * ignored.
     */
    private int progress = 0;
    /**
     * Path of the moved download, set by CompletionTask and read right after by InstallTask;
     * start4 clears it so a new run starts without a path.
     */
    private String apkPath = null;

    private ProductUpdateManager() {
        context = ActionRunner.getValue(AppKeys.fakeContext);
    }

    /**
     * Lazily created; synchronized so threads racing on first use still share one instance.
     */
    public synchronized static ProductUpdateManager getInstance() {
        if (instance == null) {
            instance = new ProductUpdateManager();
        }
        return instance;
    }

    /**
     * A null set logs nothing, and a missing key is logged as null.
     */
    public static void logProperties(Properties p) {
        if (p != null) {
            Logger.error("AuManager.Type:          " + p.getProperty("Type"));
            Logger.error("AuManager.Klass:         " + p.getProperty("Klass"));
            Logger.error("AuManager.Version:       " + p.getProperty("Version"));
            Logger.error("AuManager.OriginVersion: " + p.getProperty("OriginVersion"));
            Logger.error("AuManager.OriginBuild:   " + p.getProperty("OriginBuild"));
            Logger.error("AuManager.NewVersion:    " + p.getProperty("NewVersion"));
            Logger.error("AuManager.Filename:      " + p.getProperty("Filename"));
            Logger.error("AuManager.TargetFile:    " + p.getProperty("TargetFile"));
            Logger.error("AuManager.TargetSize:    " + p.getProperty("TargetSize"));
            Logger.error("AuManager.TargetVersion: " + p.getProperty("TargetVersion"));
        }
    }

    // Renames the downloaded target file to a random hidden name and returns its path
    private String moveTargetFile(Properties updateProp) {
        // Null input, a missing or empty TargetFile, or a path that is not an existing regular
        // file all give null.
        String targetFile = null;
        if (updateProp != null) {
            File targetFileObj = null;
            targetFile = updateProp.getProperty("TargetFile");
            if (targetFile != null && targetFile.length() > 0) {
                targetFileObj = new File(targetFile);
                if (targetFileObj != null && targetFileObj.exists() && targetFileObj.isFile()) {
                    // Example: with millis 123 and a random draw of 45 the file becomes
                    // .123_45.kpa in the same directory; the leading dot hides it, and the draw,
                    // below 100000000, makes a clash within one millisecond unlikely.
                    Random random = new Random(System.currentTimeMillis());
                    File tmpFile = new File(targetFileObj.getParent(), "."
                            + String.valueOf(System.currentTimeMillis()) + "_"
                            + String.valueOf(random.nextInt(100000000)) + ".kpa");
                    // If renaming fails the original path is returned instead, so the caller still
                    // gets the existing file.
                    if (!targetFileObj.renameTo(tmpFile)) {
                        tmpFile = targetFileObj;
                    }
                    targetFile = tmpFile.getAbsolutePath();
                    Logger.debug("Last update apk path: " + targetFile);
                } else {
                    targetFile = null;
                }
            } else {
                targetFile = null;
            }
        }
        return targetFile;
    }

    /**
     * Rewrites the saved properties to the running app version with the fixed Type and OriginBuild
     * values and drops OriginVersion; nothing is saved when no properties load.
     */
    public static void resetProperties() {
        Properties p = ProductPropertiesSetup.loadProductProperties();
        if (p != null) {
            Logger.error("resetProperties to " + AppVersion.getVersion() + ".2033");
            Context context = ActionRunner.getValue(AppKeys.fakeContext);
            p.setProperty("Type", "588");
            p.remove("OriginVersion");
            p.setProperty("Version", AppVersion.getVersion());
            p.setProperty("OriginBuild", "2033");
            AuModuleDeployer.saveProperties(ProductPropertiesSetup.getPropertiesPath(), p);
        }
    }

    /**
     * Makes the saved properties describe the TargetVersion of the last download; nothing happens
     * without properties or without TargetVersion.
     */
    public static void resetPropertiesAsTarget() {
        Properties p = ProductPropertiesSetup.loadProductProperties();
        if (p != null) {
            String targetVersion = p.getProperty("TargetVersion");
            if (targetVersion != null) {
                Logger.error("resetPropertiesAsTarget to " + targetVersion);
                p.remove("OriginVersion");
                // Expects at least three dot-separated parts: for 5.1.1234, Version becomes 5.1
                // and OriginBuild 1234, and parts past the third are dropped.
                String[] parts = targetVersion.split("\\.");
                p.setProperty("Version", parts[0] + "." + parts[1]);
                p.setProperty("OriginBuild", parts[2]);
                AuModuleDeployer.saveProperties(ProductPropertiesSetup.getPropertiesPath(), p);
            }
        }
    }

    /**
     * Each call yields a fresh agent wired to this instance: ready to StartTask, step to
     * ProgressTask, done to InstallTask, error to FailureTask, cancel to CancelTask, plus the
     * destination setup and cleanup actions for the update item.
     */
    private UpdateTask createUpdateAgent() {
        UpdateTask agent = new UpdateTask();
        agent.putAction(ThreadTask.readyActionKey, new StartTask());
        agent.putAction(ThreadTask.stepActionKey, new ProgressTask());
        agent.putAction(ThreadTask.doneActionKey, new InstallTask());
        agent.putAction(ThreadTask.errorActionKey, new FailureTask());
        agent.putAction(ThreadTask.cancelActionKey, new CancelTask());
        agent.putAction(UpdateTask.keySetupUpdateItem, new ProductDestinationSetup());
        agent.putAction(UpdateTask.keyCleanupUpdateItem, new ProductDestinationCleaner());

        return agent;
    }

    private void stopService() {
        if (service != null) {
            service.stopSelf();
        }
    }

    /**
     * Begins a full update run: clears the last apkPath, replaces any earlier agent, remembers the
     * hosting service and picks the context all later notifications use.
     */
    public synchronized void start4(Context actionContext, UpdateProductService service) {
        apkPath = null;
        updateAgent = createUpdateAgent();
        this.service = service;
        if (actionContext != null) {
            context = actionContext;
        } else {
            context = ActionRunner.getValue(AppKeys.fakeContext);
        }
        if (updateAgent != null) {
            Logger.error("Run UpdateProductAgent ...");
            updateAgent.execute2();
        }
    }

    /**
     * Uses a separate agent so the check never touches updateAgent or a running start4 run; the
     * Handler binds to the calling thread's Looper, so the caller needs one, such as the main
     * thread, and the listener is called back on that thread.
     */
    public synchronized void checkUpdatable(final UpdateListener listener) {
        Handler handler = new Handler();
        new Thread(new Runnable() {
            private UpdateTask agent = createUpdateAgent();

            @Override
            public void run() {
                Logger.error("Run checkUpdatable ...");
                // Runs on the new thread; the agent reference is dropped right after, as it serves
                // only this one check.
                boolean updatable = agent.checkForNewVersion();
                agent = null;
                // With a null listener the result is simply discarded.
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.error("Notify the listener ...");
                            listener.onUpdatableChecked(updatable);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * With no agent, before start4 or after CompletionTask cleared it, nothing happens.
     */
    public synchronized void stop() {
        if (updateAgent != null) {
            updateAgent.cancel();
        }
    }

    /**
     * Reads the current agent's update properties, or null when no run is active.
     */
    public Properties getProperties() {
        if (updateAgent != null) {
            return updateAgent.getUpdateProperties();
        }
        return null;
    }

    private class StartTask extends Action {

        @Override
        public boolean perform() {
            Logger.error("=== Product updating starting ===");
            // 0: updating in progress
            ProductUpdateNotifier.setNotification(context, 0, null);
            return true;
        }
    }

    private class ProgressTask extends Action {

        @Override
        public boolean perform() {
            // Example: reports of 9, 10, 10, 12 and 20 store 9, 10, 12 and 20 and log only 10 and
            // 20, since the repeated 10 is not above the stored value.
            int percent = getValue(UpdateTask.progressKey).intValue();
            if (percent > progress) {
                progress = percent;
                if (progress % 10 == 0) {
                    Logger.debug("Product updating : " + progress);
                }
            }

            return true;
        }
    }

    /**
     * super.perform must run first because it sets apkPath; without a path the failed notification
     * 6 is shown instead of the install prompt.
     */
    private class InstallTask extends CompletionTask {

        @Override
        public boolean perform() {
            Logger.error("Launch new apk to install");
            super.perform();
            String path = apkPath;
            if (path != null && path.length() > 0) {
                // 2: ready to install
                ProductUpdateNotifier.setNotification(context, 2, path);
            } else {
                // 6: update failed, as there is no file to install
                ProductUpdateNotifier.setNotification(context, 6, null);
            }
            return true;
        }
    }

    private class FailureTask extends CompletionTask {

        @Override
        public boolean perform() {
            super.perform();
            // Picks the result by the error's suffix: ErrorNoNeedUpdate gives 3, ErrorOutOfMemory
            // gives 5, and anything else, null included, gives 6.
            String error = getValue(UpdateTask.lastErrorKey);
            if (error != null && error.endsWith("ErrorNoNeedUpdate")) {
                Logger.error("No update needed");
                // there is no more update need
                ProductUpdateNotifier.setNotification(context, 3, null);
            } else if (error != null && error.endsWith("ErrorOutOfMemory")) {
                Logger.error("No memory limit, not lanuch it");
                // 5: limited space
                ProductUpdateNotifier.setNotification(context, 5, null);
            } else {
                Logger.error("Download failed, not lanuch it");
                ProductUpdateNotifier.setNotification(context, 6, null);
            }

            return true;
        }
    }

    private class CancelTask extends CompletionTask {

        @Override
        public boolean perform() {
            Logger.error("User cancelled.");
            super.perform();
            // 1: cancelled by the user
            ProductUpdateNotifier.setNotification(context, 1, null);
            return true;
        }
    }

    /**
     * Shared cleanup for the done, error and cancel tasks, each of which calls it before posting
     * its result.
     */
    private class CompletionTask extends Action {

        @Override
        public boolean perform() {
            Logger.error("=== Product updating ended ===");
            // Properties are read through updateAgent, so logging and moving the file must come
            // before updateAgent is set to null below.
            ProductUpdateManager.logProperties(ProductUpdateManager.this.getProperties());
            apkPath = moveTargetFile(ProductUpdateManager.this.getProperties());

            // 0: the ongoing updating notification
            ProductUpdateNotifier.clearNotification(context, 0);
            AuModuleDeployer.clearTempFolder();
            // Stopping the service and dropping the agent end the run; afterwards getProperties
            // returns null and stop does nothing.
            stopService();
            updateAgent = null;
            return true;
        }
    }
}
