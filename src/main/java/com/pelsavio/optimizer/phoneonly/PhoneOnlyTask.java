/*
 * Base class for the phone only tasks. Each task holds the context and the shared flags, and its
 * progress, 0 until a subclass changes it, is the weight the planner sums. By default a task is
 * ready at once.
 */
package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureItem;

/**
 * Class responsible for change state of specified feature.
 */
public abstract class PhoneOnlyTask extends FeatureItem {

    protected Context context;
    protected PhoneOnlyFlags flags;
    protected float progress = 0;

    public PhoneOnlyTask(Context context, PhoneOnlyFlags flags) {
        this.context = context;
        this.flags = flags;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public float getWeight() {
        return progress;
    }

    @Override
    public int getSleepMillis() {
        return 1000;
    }
}
