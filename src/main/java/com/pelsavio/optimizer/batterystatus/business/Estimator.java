/*
 * Contract for remaining-time estimators: update feeds readings, reset restarts, and the estimate
 * methods return the time.
 */
package com.pelsavio.optimizer.batterystatus.business;

public abstract interface Estimator
{
  public abstract long estimateTime(int level);
  
  public abstract long estimateAdjustedTime(int level, float duration);
  
  public abstract void reset();
  
  public abstract void update(BatteryInfo2 batteryInfo);
}
