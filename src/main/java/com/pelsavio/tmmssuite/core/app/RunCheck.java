/*
 * Veto hook: TaskBase.runCheck passes task name and key; false blocks that step.
 */
package com.pelsavio.tmmssuite.core.app;

public abstract class RunCheck {

   public abstract boolean check(String taskName, String key);
}
