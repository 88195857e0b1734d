package com.pelsavio.appmanager.model;

import android.graphics.drawable.Drawable;

/**
 * A pre-installed (system) app in the pre-installed list: enabled or disabled by the user, its
 * size, and its memory when it is running.
 */
public class EnabledAppItem {
    private String packageName;
    private String label;
    private Drawable icon;
    private int flags;
    private boolean enabled;
    private String versionName;
    private long size;
    private long cacheSize;
    private boolean updated;
    private boolean running;
    private long memory;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public void setFlags(int flags) { this.flags = flags; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public void setCacheSize(long cacheSize) { this.cacheSize = cacheSize; }
    public void setUpdated(boolean updated) { this.updated = updated; }
    public boolean isRunning() { return running; }
    public void setRunning(boolean running) { this.running = running; }
    public long getMemory() { return memory; }
    public void setMemory(long memory) { this.memory = memory; }

    @Override
    public String toString() {
        return "EnabledAppItem{" + packageName + ", " + label + ", " + versionName + ", enabled=" + enabled + ", flags="
                + flags + ", size=" + size + ", cache=" + cacheSize + ", updated=" + updated + ", running=" + running
                + ", memory=" + memory + "}";
    }
}
