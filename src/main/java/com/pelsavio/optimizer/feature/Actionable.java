/*
 * Declares the single execute() hook, which FeatureBase.run calls before apply().
 */
package com.pelsavio.optimizer.feature;

public interface Actionable {
    public void execute();
}
