/*
 * Task whose optimize always marks the shared state optimized and sets progress from
 * NetworkSwitcher.computeRatio of the current score. Its execute always records KILL_APP as
 * executed. Neither step checks any on or off state first.
 */
package com.pelsavio.optimizer.network;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;

public class MemoryGainTask extends BaseTask {

    public MemoryGainTask(Context context, OptimizerState config) {
        super(context, config);
    }

    @Override
    public void optimize() {
        int current = NetworkSwitcher.getScore(context);
        config.getState().setOptimized(true);
        progress = NetworkSwitcher.computeRatio(current, true);
    }

    @Override
    public void execute() {
        FeatureStateManager.getInstance().setState(FeatureStateManager.KILL_APP, FeatureStateManager.FeatureState.executed);
    }
}
