package com.pelsavio.optimizer.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.phoneonly.PhoneOnlyFlags;

public class AsyncLoader {
  
  /**
   * 
   * request to get the discharge time on a background thread;
   * posts message 1001 before loading and 1002 with the result
   * 
   * @param context 
   * @param handler, to accept the message posted by this async loader 
   * 
   **/

  public static void requestState(final Context context, final Handler handler) {
    // Runs on a new thread each call, so the handler gets both messages from that thread in order:
    // 1001 first, then 1002.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Message m = Message.obtain(null, 1001);
        // A null handler is allowed; the load still runs and the results are dropped.
        if(handler != null){
          handler.sendMessage(m);
        }
        
        // The loading message has already gone out before this call, so the handler may show
        // progress while it runs.
        OptimizerState state = ModeManager.getInstance(context).getBatteryController().getStatus();
        m = Message.obtain(null, 1002);
        m.obj = state;
        if(handler != null){
          handler.sendMessage(m);
        }
      }
    }).start();
  }

  /**
   * 
   * request to get the charge estimation on a background thread;
   * posts message 1003 before loading and 1004 with the result
   * 
   * @param context 
   * @param handler, to accept the message posted by this async loader 
   * 
   **/
  
  public static void requestSummary(final Context context, final Handler handler) {
    // Same pattern as requestState: 1003 before loading, 1004 carrying the flags.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Message m = Message.obtain(null, 1003);
        if(handler != null){
          handler.sendMessage(m); 
        }
        
        PhoneOnlyFlags flags = ModeManager.getInstance(context).getBatteryController().getFlags();
        m = Message.obtain(null, 1004);
        m.obj = flags;
        if(handler != null){
          handler.sendMessage(m);
        }
      }
    }).start();
  }

}
