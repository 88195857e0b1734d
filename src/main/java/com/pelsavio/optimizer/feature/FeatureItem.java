package com.pelsavio.optimizer.feature;

import com.pelsavio.optimizer.network.OptimizeItem;

public abstract class FeatureItem implements OptimizeItem, Actionable {

    /**
     * execute runs before optimize, so any check it makes sees the state before optimizing.
     */
    public void run() {
        execute();
        optimize();
    }

    /** The item's own work. */
    public abstract void optimize();

    /** Whether the work has taken effect; the runners poll it between sleeps. */
    public abstract boolean isReady();

    public abstract int getSleepMillis();

    public boolean isEnabled() {
        return true;
    }

    public int getPriority() {
        return 0;
    }
}
