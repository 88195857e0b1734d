/*
 * Stand-in for Firebase Performance's AppStartTrace (not served by Maven Central). The app marks when its
 * launcher activity was created, started and resumed; with no performance service here, the marks go nowhere.
 */
package com.google.firebase.perf.metrics;

public class AppStartTrace {
    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
