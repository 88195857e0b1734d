/*
 * Holds lifecycle booleans for an optimizer run plus a version number. Each flag is set and read
 * on its own, and no order between them is enforced.
 */
package com.pelsavio.optimizer.network;

import java.io.Serializable;

public class StateFlags implements Serializable{

  /**
   * All flag fields are transient, so Java serialization writes only version. After
   * deserialization every flag reads false, whatever was set before.
   */
  private transient boolean started;
  
  private transient boolean stopped;
  
  private transient boolean scanned;
  
  private transient boolean cleaned;
  
  private transient boolean optimized;
  
  private transient boolean reserved;
  
  private transient boolean ignored;
  
  private transient boolean notified;
  
  private transient boolean locked;
  
  /**
   * The only field kept by serialization. The constructor sets it to 0, and nothing shown changes
   * it.
   */
  private int version;
  
  public StateFlags(){
    
    started = false;
    
    stopped = false;
    
    scanned = false;
    
    cleaned = false;
    
    optimized = false;
    
    reserved = false;
    
    ignored = false;
    
    notified = false;
    
    locked = false;
    
    version = 0;
  }
  
  /**
   * 
   * set started, true means started.
   * 
   **/

  public void setStarted(boolean started) {
    this.started = started;
  }
  
  public boolean isStarted() {
    return started;
  }
  

  public void setOptimized(boolean optimized) {
    this.optimized = optimized;
  }
  
  public boolean isScanned() {
    return scanned;
  }
  
  /**
   * 
   * set stopped, true means stopped.
   * 
   **/

  public void setStopped(boolean stopped) {
    this.stopped = stopped;
  }
  
  /**
   * 
   * set cleaned, true means cleaned.
   * 
   **/

  public void setCleaned(boolean cleaned) {
    this.cleaned = cleaned;
  }
  
  /**
   * 
   * set scanned, true means scanned.
   * 
   **/

  public void setScanned(boolean scanned) {
    this.scanned = scanned;
  }
  
  /**
   * 
   * get notified, true means notified.
   * 
   **/

  public boolean isNotified() {
    return notified;
  }

  public void setNotified(boolean notified) {
    this.notified = notified;
  }

  public boolean isIgnored() {
    return ignored;
  }

  public void setIgnored(boolean ignored) {
    this.ignored = ignored;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }
}
