package com.pelsavio.billingsecurity.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers of the Pay Guard screens.
 */
class ViewUtils {

    /** Enables or disables a group and every view inside it, so a dimmed card takes no taps. */
    static void setViewGroupEnabled(boolean enabled, ViewGroup group) {
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setViewGroupEnabled(enabled, (ViewGroup) child);
            } else {
                child.setEnabled(enabled);
            }
        }
    }
}
