/*
 * Stand-in for the outside base-UI library's StatusBarHelper, which no registry serves: the heights of the
 * system bars, read from the framework's dimensions.
 */
package com.base.ui.helper;

import android.app.Activity;
import android.content.res.Resources;

public class StatusBarHelper {

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    /**
     * 0 when the device shows no navigation bar.
     */
    public static int getNavigationBarHeight(Activity activity, boolean hasNavigationBar) {
        return hasNavigationBar ? getSystemDimension(activity, "navigation_bar_height") : 0;
    }

    private static int getSystemDimension(Activity activity, String name) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
