/*
 * Base for optimizer tasks. It keeps the context and the shared OptimizerState and reports ready
 * by default. It returns progress both from getProgress and as the FeatureItem weight, so a
 * subclass changes its weight by setting progress, for example to 1f when its step succeeds.
 */
package com.pelsavio.optimizer.network;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureItem;

public abstract class BaseTask extends FeatureItem {

    protected Context context = null;
    protected float progress = 0f;
    protected OptimizerState config = null;

    public BaseTask(Context context, OptimizerState config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public float getWeight() {
        return progress;
    }

    @Override
    public int getPriority() {
        // Default priority of 1000, which the task subclasses override with 800 or 500.
        return 1000;
    }

    @Override
    public int getSleepMillis() {
        return 500;
    }

}
