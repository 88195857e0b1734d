package com.pelsavio.appmanager.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app in the app manager's list, with when it was last used.
 */
public class RecentAppItem {
    private String pkgName;
    private String appName;
    private Drawable icon;
    private String versionName;
    private int versionCode;
    private int flags;
    private boolean movable;
    private long cacheSize;
    private long lastUsedTime;

    public String getPkgName() { return pkgName; }
    public void setPkgName(String pkgName) { this.pkgName = pkgName; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public void setFlags(int flags) { this.flags = flags; }
    public void setMovable(boolean movable) { this.movable = movable; }
    public void setCacheSize(long cacheSize) { this.cacheSize = cacheSize; }
    public long getLastUsedTime() { return lastUsedTime; }
    public void setLastUsedTime(long lastUsedTime) { this.lastUsedTime = lastUsedTime; }

    @Override
    public String toString() {
        return "RecentAppItem{" + pkgName + ", " + appName + ", " + versionName + "(" + versionCode + "), flags=" + flags
                + ", movable=" + movable + ", cache=" + cacheSize + ", lastUsed=" + lastUsedTime + "}";
    }
}
