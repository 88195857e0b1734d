package com.pelsavio.billingsecurity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * ScreenStateMonitor monitors the screen state as ON or OFF and relays state changes to registered listeners.
 */
public class ScreenStateMonitor {
    /**
     * Process-wide singleton. The context passed on the first call is kept for every later caller.
     */
    private static ScreenStateMonitor instance;
    private final Context context;
    private BroadcastReceiver screenReceiver;
    private boolean registered = false;
    private final List<ScreenStateListener> listeners = new ArrayList<ScreenStateListener>();

    private ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public static synchronized ScreenStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateMonitor(context);
        }
        return instance;
    }

    /**
     * Registers the receiver only once, however many times this is called.
     */
    private synchronized void registerScreenReceiver() {
        if (!registered) {
            registered = true;
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                        notifyListeners(true);
                    } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        notifyListeners(false);
                    }
                }
            };
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, screenFilter);
        }
    }

    private synchronized void unregisterScreenReceiver() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /*
     * Register a listener for screen state changes, called on the UI thread. This will kick off
     * tracking if necessary. Make sure to remove the listener again when done!
     */
    public void addListener(ScreenStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        // The first listener triggers receiver registration.
        if (listeners.size() == 1) {
            registerScreenReceiver();
        }
    }

    void notifyListeners(boolean screenOn) {
        synchronized (listeners) {
            // Listeners run while the list lock is held, so a listener that adds or removes
            // listeners from another thread blocks until the loop ends.
            for (ScreenStateListener listener : new ArrayList<ScreenStateListener>(listeners)) {
                listener.onScreenStateChanged(screenOn);
            }
        }
    }

    /*
     * Remove a screen state listener again.
     */
    public void removeListener(ScreenStateListener listener) {
        // The size is checked before the listener is removed, so removing the last of one listener
        // unregisters the receiver.
        if (listeners.size() == 1) {
            unregisterScreenReceiver();
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /*
     * Listener that is notified on the UI thread when the screen turns either on or off.
     */
    public interface ScreenStateListener {
        void onScreenStateChanged(boolean isScreenOn);
    }
}
