/*
 * Contract for sending actions to named queues between a start and a shutdown call.
 */
package com.pelsavio.tmmssuite.core.base;

public interface ActionDispatcher {
    public void start();
    public void shutdown();
    public void addAction(String queue, Action action);
}
