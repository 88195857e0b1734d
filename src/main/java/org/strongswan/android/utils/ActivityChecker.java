/*
 * Queries the system ActivityManager to work out which app or activity is in the foreground.
 * getForegroundApp picks the first foreground-importance process that hosts no running service.
 * getActivityForApp maps such a process to the top activity of a task whose base activity's
 * package equals the process name. isRunningInForeground compares a class name with the top
 * activity of the first reported task. Some methods lazily cache the ActivityManager in a shared
 * field, while others fetch it fresh on each call.
 */
package org.strongswan.android.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class ActivityChecker {

    /**
     * Set lazily on first use by isRunningService, getActivityForApp and getForegroundApp, then
     * reused by later calls.
     */
    ActivityManager mActivityManager;

    /**
     * Returns true when any running service reports a process name equal to the given one; a null
     * or empty name yields false before the system is queried.
     */
    private boolean isRunningService(Context context, final String process) {
        if (process == null || process.isEmpty()) {
            return false;
        }

        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        for (ActivityManager.RunningServiceInfo service : mActivityManager.getRunningServices(9999)) {
            if (service.process.equals(process)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching relies on the process name equalling the package name, so a process "a.b" matches a
     * task whose base activity is in package "a.b". Returns null for a null info or when no task
     * matches, and is synchronized on this instance.
     */
    public synchronized ComponentName getActivityForApp(Context context, final ActivityManager.RunningAppProcessInfo info) {
        Log.e("charon_ui", "getActivityForApp");
        if (info == null) {
            Log.e("charon_ui", "getActivityForApp return");
            return null;
        }
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        for (ActivityManager.RunningTaskInfo taskInfo : mActivityManager.getRunningTasks(9999)) {
            if (taskInfo.baseActivity.getPackageName().equals(info.processName)) {
                Log.e("charon_ui","pkg name:" + taskInfo.baseActivity.getPackageName());
                return taskInfo.topActivity;
            }
        }
        return null;
    }


    /**
     * Reads only the first task from getRunningTasks(1) and returns its top activity's class name;
     * the get(0) calls assume the returned list is non-empty.
     */
    public String getCurrentForegroundActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        Log.e("charon_ui", "Current activity: " + runningTaskInfo.get(0).topActivity.getClassName());

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        String cmponentName = runningTaskInfo.get(0).topActivity.getClassName();
        Log.d("charon_ui", "Current top application:" + componentInfo.getPackageName());
        return cmponentName;
    }

    /**
     * Performs the same lookup as getCurrentForegroundActivity but returns the whole
     * ComponentName, giving callers both the package and the class.
     */
    public ComponentName getCurrentForegroundApp(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        Log.e("charon_ui", "Current activity: " + runningTaskInfo.get(0).topActivity.getClassName());

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        String cmponentName = runningTaskInfo.get(0).topActivity.getClassName();
        Log.d("charon_ui", "Current top application:" + componentInfo.getPackageName());
        return componentInfo;
    }


    /**
     * Walks processes in the order the system returns them and stops at the first foreground one,
     * skipping processes that host running services; returns null when none qualifies.
     */
    public ActivityManager.RunningAppProcessInfo getForegroundApp(Context context) {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        for (ActivityManager.RunningAppProcessInfo app : mActivityManager.getRunningAppProcesses()) {
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && !isRunningService(context, app.processName)) {
                return app;
            }
        }
        return null;
    }



    /**
     * Logs the first task only when the list is non-empty, then returns the top activity of the
     * first of up to 999 tasks, or null when there are none.
     */
    public ComponentName getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        Log.e("charon_ui", "test....");

        List<ActivityManager.RunningTaskInfo> runningTaskInfo = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (!runningTaskInfo.isEmpty()) {
            Log.d("charon_ui", "Current activity: " + runningTaskInfo.get(0).topActivity.getClassName());
            Log.d("charon_ui", "Current top application: " + runningTaskInfo.get(0).topActivity.getPackageName());
        }
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(999);
        // only the first task is of interest
        for (ActivityManager.RunningTaskInfo task:tasks){
          return task.topActivity;
        }
        return null;
    }

    /**
     * Compares the full class name of the current top activity with the given one, so "a.B"
     * against "a.B" returns true; a null input gives false because equals is called on the top
     * activity's name.
     */
    public boolean isRunningInForeground( Context context,String input_appclsname ){

        Log.e("charon_ui", "input appclsname:" + input_appclsname);
        String topAppClsname =  getCurrentForegroundActivity(context);
        if (topAppClsname.equals(input_appclsname) ) {
            return true;
        }else {
            return false;
        }
    }


}
