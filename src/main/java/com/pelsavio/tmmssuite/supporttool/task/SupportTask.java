package com.pelsavio.tmmssuite.supporttool.task;

import android.content.Context;

/**
 * One step of the support tool's information dump.
 */
public interface SupportTask {
    void setContext(Context context);

    void setEnabled(boolean enabled);

    void setTitle(String title);

    void execute();
}
