/*
 * Reports as its weight the negated progress of the primary task of the current phone only
 * controller, which it reaches through ModeManager. It is ready at once, and execute does nothing.
 */
package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.network.BaseTask;

public class DataUsageTask extends PhoneOnlyTask {
    public DataUsageTask(Context context, PhoneOnlyFlags flags) {
        super(context, flags);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void optimize() {
        // Any missing link in this chain ends the method with progress left at 0, so the task adds
        // nothing to the planner's total.
        if (context == null) return;

        ModeManager manager = ModeManager.getInstance(context);
        if (manager == null) return;

        PhoneOnlyManager phoneOnly = manager.getBatteryController();
        if (phoneOnly == null) return;

        PhoneOnlyController controller = phoneOnly.getController();
        if (controller == null) return;

        BaseTask task = controller.getPrimaryTask();

        if (task != null) {
            // For example, a primary progress of 3 gives a weight of -3.
            progress = -task.getProgress();
        }
    }

    @Override
    public void execute() {
    }
}
