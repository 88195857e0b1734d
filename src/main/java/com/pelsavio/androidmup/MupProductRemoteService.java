/*
 * Bound service that the launcher connects to. onBind returns one binder whose methods parse
 * incoming JSON strings into HashMaps and pass them to the MupInterface that MupAgent.init stored
 * through setMupInterface. getProductInitInfo works the other way, reporting this app's package
 * name and SDK version. Once init has run, it also reports the app version and VID. The binder
 * reads MupAgent's static state, so init has to run before the launcher calls in.
 */
package com.pelsavio.androidmup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelsavio.androidmup.aidl.IMupProductService;

public class MupProductRemoteService extends Service {

    /**
     * Static so that init can set it without a reference to the service instance; it stays null
     * until init runs.
     */
    static MupInterface sMupInterface = null;

    protected static MupInterface getMupInterface() {
        return sMupInterface;
    }

    protected static void setMupInterface(MupInterface remote) {
        sMupInterface = remote;
    }

    private final IMupProductService.Stub mBinder = new IMupProductService.Stub() {

        // With an empty init map this returns only package name and SDK version, e.g.
        // {"PackageName":"…","SDK_VERSION":"1.0.0.1100"}.
        @Override public String getProductInitInfo() {
            JSONObject json = new JSONObject();
            try {
                json.put(MupConsts.PKG_NAME, MupAgent.getContext().getPackageName());
                json.put(MupConsts.SDK_VERSION, VersionInfo.getFullVerString());
                HashMap infoMap = MupAgent.sInitInfoMap;
                if (infoMap == null || infoMap.isEmpty()) {
                    return json.toString();
                }
                json.put(MupConsts.APP_VERSION, infoMap.get(MupConsts.APP_VERSION));
                // If the init map has no VID, put with a null value leaves the key out of the
                // JSON.
                json.put(MupConsts.VID, infoMap.get(MupConsts.VID));
            } catch (JSONException e) {
            }
            return json.toString();
        }

        @Override public void pushCommand(String command) {
            Log.d("handleCommand called, command:" + command);
            sMupInterface.handleCommand(command);
        }

        @Override public boolean syncAccountInfo(String content) {
            Log.d("syncAccountInfo to product " + getPackageName());
            HashMap map = new HashMap();
            Utility.transferJsonToMap(map, content);
            // The app's boolean answer is returned across the binder to the launcher.
            return sMupInterface.syncAccountInfo(map);
        }

        @Override public void syncAuthkey(String content) {
            Log.d("sync authkey to product " + getPackageName());
            HashMap map = new HashMap();
            Utility.transferJsonToMap(map, content);
            sMupInterface.syncAuthkey(map);
        }

        @Override public void syncHashedPassword(String content) {
            Log.d("sync hashed password to product " + getPackageName());
            HashMap map = new HashMap();
            Utility.transferJsonToMap(map, content);
            sMupInterface.syncHashedPassowrd(map);
        }

        @Override public void syncOmegaError(String content) {
            Log.d("sync Omega error:" + content
                    + "  to product:" + getPackageName());
            HashMap map = new HashMap();
            Utility.transferJsonToMap(map, content);
            sMupInterface.syncOmegaError(map);
        }
    };

    /**
     * Every client gets the same binder instance.
     */
    @Override public IBinder onBind(Intent intent) {
        Log.d("MupProductRemoteService onBind()");
        return mBinder;
    }

    @Override public void onCreate() {
        super.onCreate();
        Log.d("MupProductRemoteService onCreate()");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Log.d("MupProductRemoteService onDestroy()");
    }

    @Override public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
