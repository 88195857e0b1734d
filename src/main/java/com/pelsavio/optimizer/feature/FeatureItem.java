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
}
