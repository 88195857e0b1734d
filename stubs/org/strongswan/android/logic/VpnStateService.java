/*
 * Stand-in for strongSwan's VpnStateService (org.strongswan.android.logic): the service that tells
 * screens the state of the charon connection. No charon runs here:
 * the app only names its State type.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VpnStateService extends Service {
    public enum State {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
