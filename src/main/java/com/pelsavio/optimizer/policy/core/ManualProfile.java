/*
 * Declares an OptimizerState built with the value 1, and nothing else.
 */
package com.pelsavio.optimizer.policy.core;

import com.pelsavio.optimizer.network.OptimizerState;

public class ManualProfile extends OptimizerState {
    public ManualProfile() {
        super(1);
    }
}
