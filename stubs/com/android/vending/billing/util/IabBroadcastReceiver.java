// Stand-in for Google's in-app billing sample helper (IabBroadcastReceiver), which no registry serves;
// the app calls it under these short names. Passes the store's "purchases updated" broadcast on.
package com.android.vending.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface a_2 {
        void a();
    }

    private final a_2 listener;

    public IabBroadcastReceiver(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.a();
        }
    }
}
