/*
 * Manages the lifetime of one scan. start creates a HandlerThread, an ArpDetectHandler on its
 * looper and a ResultHandler for replies, then calls init and sends message 0. The verdict comes
 * back as message 2 and is posted on EventBus as a WtpEvent "arp_detect", with 1 for an attack and
 * 0 for none. stop sends message 1 and quits the thread.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.arp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class ArpDetector {

    private ResultHandler outerRef;
    private ArpDetectHandler detectHandler;
    private HandlerThread thread;


    /**
     * Looper quit drops messages not yet delivered, including reader launches still waiting on
     * their delays. Once thread is null, a second call does nothing.
     */
    public void stop() {
        if (null != thread) {
            // 1: stop detect
            detectHandler.sendMessage(detectHandler.obtainMessage(1));
            thread.quit();
            thread = null;
        }
    }

    /**
     * ResultHandler uses the calling thread's Looper, so start must be called on a thread that has
     * one, such as the main thread.
     */
    public void start (Context context) {
        this.outerRef = new ResultHandler(this, context);
        thread = new HandlerThread("ArpDetectThread");
        thread.start();
        detectHandler = new ArpDetectHandler(thread.getLooper());
        detectHandler.init(context, outerRef);
        // 0: start detect
        detectHandler.sendMessage(detectHandler.obtainMessage(0));
    }

    /**
     * Holds the detector weakly, so a late result does not keep it alive; if the detector is gone,
     * the result is dropped.
     */
    public static class ResultHandler extends Handler {

        private WeakReference<ArpDetector> outerRef;
        private Context context;

        public ResultHandler(ArpDetector outerObj, Context context) {
            outerRef = new WeakReference<ArpDetector>(outerObj);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            ArpDetector arpDetector = outerRef.get();
            if (null == arpDetector) {
                return;
            }
            switch (msg.what) {
                // 2: detection result, obj is true when an attack was found
                case 2:
                    // obj is the Boolean passed with obtainMessage(2, result) in detectAttack.
                    boolean isAttacked = (Boolean) msg.obj;
                    EventBus.getDefault().post(new WtpEvent("arp_detect", isAttacked ? 1 : 0));
                    break;
                default:
                    break;
            }
        }
    }

}
