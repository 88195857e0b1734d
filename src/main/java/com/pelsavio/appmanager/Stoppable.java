/*
 * Declares a single stop operation for objects that can be halted.
 */
package com.pelsavio.appmanager;

public interface Stoppable {
    void stop();
}
