/*
 * Serializable record carrying a StateFlags set and a level. Both constructors pass a start value
 * to Record (0 by default) and create fresh all-false flags.
 */
package com.pelsavio.optimizer.network;

import com.pelsavio.optimizer.model.Record;

import java.io.Serializable;

public class OptimizerState extends Record implements Serializable{

  protected StateFlags state;
  
  private int level;
  
  public OptimizerState(){
    super(0);
    state = new StateFlags();
  }
  
  public OptimizerState(int start){
    super(start);
    state = new StateFlags();
  }
  
  public StateFlags getState() {
    return state;
  }

  public void setLevel(int level) {
    this.level = level;
  }
  
}
