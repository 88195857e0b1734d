package com.pelsavio.billingsecurity.common;

import android.graphics.drawable.Drawable;

/**
 * Convenience class for holding app information
 *
 */
public class AppInfo {
    
    /**
     * The application name
     */
    public String appName;
    
    /**
     * The application icon
     */
    public Drawable icon;
    
    /**
     * The package name of the app
     */
    public String packageName;
    
    /**
     * Whether the app is selected
     */
    public boolean selected = false;
}
