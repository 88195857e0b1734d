/*
 * Names the lifecycle states that StateTask stores under its own stateKey.
 */
package com.pelsavio.tmmssuite.core.app;

public interface Lifecycle {
    enum LifecycleState {
        Unknown,
        Standby,
        Starting,
        Running,
        Stopping,
    }

}
