package com.pelsavio.tmmssuite.supporttool.task.impl;

import android.content.Context;

import com.pelsavio.tmmssuite.supporttool.logcollect.CrashLogCollector;
import com.pelsavio.tmmssuite.supporttool.task.SupportTask;

/**
 * The dump step of a name: "DeviceInfo" collects the device information and a logcat dump into
 * the collect directory; null for any other name.
 */
public class SupportTaskFactory {
    public static SupportTask create(String name) {
        if (!"DeviceInfo".equals(name)) {
            return null;
        }
        return new SupportTask() {
            private Context context;
            private boolean enabled = true;

            @Override
            public void setContext(Context context) {
                this.context = context;
            }

            @Override
            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            @Override
            public void setTitle(String title) {
            }

            @Override
            public void execute() {
                if (enabled) {
                    CrashLogCollector collector = new CrashLogCollector();
                    collector.setContext(context);
                    collector.setIncludeDeviceInfo(true);
                    collector.setRunning(false);
                    collector.collect();
                }
            }
        };
    }
}
