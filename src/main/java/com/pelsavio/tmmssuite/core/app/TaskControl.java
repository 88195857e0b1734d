/*
 * States ThreadTask records under stateKey as execute2, cancel and its handler move it.
 */
package com.pelsavio.tmmssuite.core.app;

public interface TaskControl {
    enum TaskState {
        Standby,
        Running,
        Canceling,
        Cancelled,
        Done,
        Error,
    }
}
