/*
 * Stand-in for an outside library known only by its obfuscated name, called first in the Application's onCreate
 * (see README). a(Context) tells whether this process is one of the library's own, in which the app's start
 * is skipped: it answers false in the app's own processes (the package name, or the package name with a
 * ":suffix"). a(Application) installs the library and returns its handle; there is nothing to install here.
 */
package com.c.a;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

public class a_2 {
    public static boolean a(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == android.os.Process.myPid()) {
                return !process.processName.equals(packageName) && !process.processName.startsWith(packageName + ":");
            }
        }
        return false;
    }

    public static b_2 a(Application application) {
        return new b_2();
    }
}
