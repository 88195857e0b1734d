package com.pelsavio.optimizer.network;

/**
 * One step of an optimization run, with a weight, a priority and an enabled switch.
 */
public interface OptimizeItem {
  
  /**
   * 
   * Get the weight of this item
   * 
   * @return float the weight of this item
   * 
   **/
  
  public float getWeight ();
  
  /**
   * 
   * Execute the actual optimization code 
   * 
   **/
  
  public void run();
 
  /**
   * 
   * Get if this item should be executed or not 
   * 
   * @return boolean, true means this item should be executed
   * 
   **/
  
  public boolean isEnabled();
 
  /**
   * 
   * Get the priority of this item
   * 
   * @return int, the priority
   * 
   **/
  
  public int getPriority();
}
