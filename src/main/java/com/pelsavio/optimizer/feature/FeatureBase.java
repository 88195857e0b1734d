/*
 * Gives each feature a run() that calls execute() and then apply(), in that order.
 */
package com.pelsavio.optimizer.feature;

public abstract class FeatureBase implements Actionable {
    public void run() {
        execute();
        apply();
    }

    public abstract void apply();
}
