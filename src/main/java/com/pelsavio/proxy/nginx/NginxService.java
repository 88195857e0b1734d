/*
 * Wraps an Nginx instance and an NginxConfigureTask that supplies the working directory, config
 * files, ports and certificate. The constructor that takes a path creates both and at once starts
 * folder creation and runs the task. Start and reload both go through updateNginxState, which
 * registers the caller's listener and checks enabled products before acting.
 */
package com.pelsavio.proxy.nginx;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class NginxService {
    private static final String TAG = "NginxService";

    private Nginx mNginx;
    private NginxConfigureTask mNginxConfigureTask;

    /**
     * Only ever true here, so a non-null workDir always selects workDir/nginx.
     */
    private boolean isNginxConfLocateInPackage = true;

    /**
     * Leaves mNginx and the task null; stopNginx and updateNginxState check mNginx for that case.
     */
    public NginxService() {
    }

    public NginxService(String workDir) {
        mNginx = Nginx.create();
        mNginx.getPrefix();
        File productRoot;
        // Example: workDir /data/app gives /data/app/nginx; a null workDir falls back to
        // yamato/nginx on external storage.
        if (workDir != null && isNginxConfLocateInPackage) {
            String nginxWorkingDir = workDir + File.separator + "nginx";
            productRoot = new File(nginxWorkingDir);
        } else {
            // fall back to a directory on external storage
            String yamatoWorkingDir = Environment.getExternalStorageDirectory() + File.separator + "yamato";
            productRoot = new File(yamatoWorkingDir + File.separator + "nginx");
        }
        Log.d(TAG, "Nginx location : " + productRoot.getAbsolutePath());

        mNginxConfigureTask = new NginxConfigureTask(productRoot);

        createNgxFiles();
    }

    private void createNgxFiles() {
        Log.e(TAG, "createNgxFiles ......");
        mNginxConfigureTask.startCreateFolder();
        mNginxConfigureTask.execute();
    }

    public boolean generateNginxConfig(boolean isEnableANPAD) {
        return mNginxConfigureTask.generateNginxConfig(isEnableANPAD);
    }

    public String getProxyPorts() {
        return mNginxConfigureTask.getProxyPorts();
    }

    /**
     * @return the root CA certificate from the configure task
     */
    public String getRootCA() {
        return mNginxConfigureTask.getCACert();
    }

    public boolean isNginxAlive() {
        return !mNginx.isTerminated();
    }

    public void reloadNginx(NginxEventListener event) {
        updateNginxState(event, true);
    }

    public void startNginx(NginxEventListener event) {
        updateNginxState(event, false);
    }

    public void stopNginx() {
        if (mNginx != null)
            mNginx.stop(1);
    }

    public void updateNginxState(NginxEventListener event, boolean isReload) {
        if (mNginx != null) {
            // The listener is registered on every call, before the start or reload is issued.
            mNginx.registerListener(event);
            mNginxConfigureTask.checkEnableProduct();
            if (isReload) {
                Log.d(TAG, "reload Nginx ...");
                // A reload while the process is not alive is only logged; this method then calls
                // no listener method.
                if (isNginxAlive()) {
                    mNginx.reload();
                } else {
                    Log.d(TAG, "Nginx is not alive");
                }
            } else {
                Log.d(TAG, "start Nginx ...");
                mNginx.start(mNginxConfigureTask.getNginxConfLocation(), mNginxConfigureTask.getNginxPrefix());
            }
        } else {
            Log.d(TAG, "nginx is not ready ...");
        }
    }
}
