/*
 * Static facade through which the app talks to a separate launcher package. init stores the
 * context, the init map and a MupInterface, and it must run first because every other method reads
 * that static state. Each request first checks that the launcher package named in the init map is
 * installed, then hands the work to the GetMupRemoteInfoAgent singleton. Requests that return data
 * register their ResultListener with that agent before starting. For getLicense and
 * startActivation, the IProductCallback removes the listener and delivers the parsed map only if
 * the listener was still registered. Outgoing info travels as a JSON string that always carries
 * this app's package name.
 */
package com.pelsavio.androidmup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelsavio.androidmup.aidl.IProductCallback;

public class MupAgent {

    /**
     * Set only by init; used for the package manager, this app's package name and the preferences.
     */
    private static Context sContext = null;
    /**
     * Empty until init stores it. isMupInstalled treats empty as not installed, so any request
     * made before init throws MupNotInstalledException instead of reaching sRemoteAgent.
     */
    protected static String sAgentPkgName = "";
    /**
     * The caller's map, kept as passed. APP_VERSION is read from it again by startActivation and
     * the login pages, and MupProductRemoteService.getProductInitInfo reads it directly.
     */
    protected static HashMap sInitInfoMap = null;
    private static GetMupRemoteInfoAgent sRemoteAgent = null;

    /**
     * SHA-256 of plainPwd followed by random, hex-encoded to 64 lowercase characters; e.g. "abc"
     * and "12" hash the text "abc12". String concatenation never yields null, so the result is
     * null only if the digest algorithm is unavailable.
     */
    public static String calcHashedPassword(String plainPwd, String random) {
        String result = Utility.hashEncrypt(plainPwd + random, Utility.HASH_SPEC_SHA256);
        return result;
    }

    public static void getAccountInfo(final ResultListener listener)
            throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        // The listener is registered before the request starts; delivery of its result is left to
        // GetMupRemoteInfoAgent.
        GetMupRemoteInfoAgent.addResultListenerCallback(listener);
        sRemoteAgent.startGetAccountInfo(listener);
    }

    protected static Context getContext() {
        return sContext;
    }

    public static void getJBDeviceInfo(final ResultListener listener)
            throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        GetMupRemoteInfoAgent.addResultListenerCallback(listener);
        sRemoteAgent.startGetJBDeviceInfo(listener);
    }

    /**
     * Asks for a license keyed by this app's package name; the reply arrives later on the binder
     * callback, not on the calling thread.
     */
    public static void getLicense(final ResultListener listener)
            throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        GetMupRemoteInfoAgent.addResultListenerCallback(listener);
        IProductCallback callback = new IProductCallback.Stub() {
            @Override public void onResult(String json) {
                Log.d("get license callback, response:" + json);
                HashMap resultMap = new HashMap();
                // An empty or unparsable reply leaves resultMap empty, and the listener still
                // receives that empty map.
                Utility.transferJsonToMap(resultMap, json);
                // Removal doubles as the check: if unregisterCallback ran first, or the listener
                // was already removed, the result is dropped. This also means each listener is
                // told at most once per registration.
                boolean exists = GetMupRemoteInfoAgent.removeResultListenerCallback(listener);
                if (exists) {
                    listener.onResult(resultMap);
                }
            }
        };
        sRemoteAgent.startGetLicense(sContext.getPackageName(), callback);
    }

    public static void getMupAccountType(final ResultListener listener)
            throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        GetMupRemoteInfoAgent.addResultListenerCallback(listener);
        sRemoteAgent.startGetMupAccountType(listener);
    }

    public static String getMupSDKVersion() {
        return VersionInfo.getFullVerString();
    }

    /**
     * Returns "" for a key that was never saved, because of the default in ResponsePrefs.getValue.
     */
    public static String getResponseValue(String key) {
        return ResponsePrefs.getInstance(sContext).getValue(key);
    }

    /**
     * All three arguments are required and infoMap must not be empty. AGENT_PKG_NAME and
     * APP_VERSION must map to non-empty Strings, or an IllegalArgumentException is thrown; a
     * non-String value fails the cast instead.
     */
    public static void init(Context context, HashMap infoMap, MupInterface remoteService) {

        if (context == null || infoMap == null || infoMap.isEmpty() || remoteService == null) {
            Log.e("MUP SDK init exception");
            throw new IllegalArgumentException();
        }
        String msg = "Agent SDK init content:" + infoMap.toString()
                + " sdk version:" + MupAgent.getMupSDKVersion()  ;
        Log.d(msg);
        sAgentPkgName = (String) infoMap.get(MupConsts.AGENT_PKG_NAME);
        String appVersion = (String) infoMap.get(MupConsts.APP_VERSION);
        if (TextUtils.isEmpty(sAgentPkgName)) {
            Log.d("empty MUP Launcher package name");
            throw new IllegalArgumentException();
        }
        if (TextUtils.isEmpty(appVersion)) {
            Log.e("empty app version");
            throw new IllegalArgumentException();
        }
        // Context, map and interface are stored only after every check passes; calling init again
        // replaces all of them.
        sContext = context;
        sInitInfoMap = infoMap;
        // Hands the app's MupInterface to the bound service so that launcher-initiated calls reach
        // the app.
        MupProductRemoteService.setMupInterface(remoteService);
        sRemoteAgent = GetMupRemoteInfoAgent.getInstance();
    }

    public static boolean isMupInstalled() {
        boolean result = false;
        if (TextUtils.isEmpty(sAgentPkgName)) {
            Log.e("MUP Launcher package name is null");
        } else {
            // Installation is tested by asking PackageManager for the package's info.
            // NameNotFoundException means the package is absent.
            PackageManager pkgMgr = sContext.getPackageManager();
            try {
                pkgMgr.getPackageInfo(sAgentPkgName, 0);
                result = true;
            } catch (NameNotFoundException e) {
                result = false;
            } catch (Exception e) {
                // any other failure still counts as installed
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds JSON with PKG_NAME first, then copies every infoMap entry. A caller key equal to
     * "PackageName" replaces the app's own name, because put overwrites. Keys are iterated as
     * Strings.
     */
    public static void notifyMupServerError(HashMap infoMap) throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        JSONObject omegaJson = new JSONObject();
        try {
            omegaJson.put(MupConsts.PKG_NAME, sContext.getPackageName());
            Set<String> key = infoMap.keySet();
            for (String k : key) {
                omegaJson.put(k, infoMap.get(k));
            }
        } catch (JSONException e) {
        }
        sRemoteAgent.startNotifyMupServerError(omegaJson.toString());
    }

    public static void saveResponseValue(String key, String value) {
        ResponsePrefs.getInstance(sContext).setValue(key, value);
    }

    /**
     * Same JSON building as notifyMupServerError: package name first, then every caller entry,
     * sent as one string.
     */
    public static void sendAccountTypeInfo(HashMap infoMap) throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        JSONObject json = new JSONObject();
        try {
            json.put(MupConsts.PKG_NAME, sContext.getPackageName());
            Set<String> key = infoMap.keySet();
            for (String k : key) {
                json.put(k, infoMap.get(k));
            }
        } catch (JSONException e) {
        }
        sRemoteAgent.startSendAccountTypeInfo(json.toString());
    }

    /**
     * Sends the caller's entries plus this app's package name, in the same JSON form.
     */
    public static void sendChangedPasswordInfo(HashMap infoMap) throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        JSONObject json = new JSONObject();
        try {
            json.put(MupConsts.PKG_NAME, sContext.getPackageName());
            Set<String> key = infoMap.keySet();
            for (String k : key) {
                json.put(k, infoMap.get(k));
            }
        } catch (JSONException e) {
        }
        sRemoteAgent.startSendChangedPasswordInfo(json.toString());
    }

    /**
     * Sends this app's package name and the APP_VERSION given to init. The listener is registered
     * before the binder callback is created, so the callback's removal check can find it.
     */
    public static synchronized void startActivation(final ResultListener listener)
            throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        JSONObject json = new JSONObject();
        try {
            json.put(MupConsts.PKG_NAME, sContext.getPackageName());
            json.put(MupConsts.APP_VERSION, sInitInfoMap.get(MupConsts.APP_VERSION));
        } catch (JSONException e) {
        }
        GetMupRemoteInfoAgent.addResultListenerCallback(listener);

        IProductCallback callback = new IProductCallback.Stub() {

            @Override public void onResult(String json) {
                Log.d("start activation callback, response code:" + json);
                HashMap resultMap = new HashMap();
                Utility.transferJsonToMap(resultMap, json);
                boolean exists = GetMupRemoteInfoAgent.removeResultListenerCallback(listener);
                if (exists) {
                    listener.onResult(resultMap);
                }
            }
        };
        // The reply is parsed and delivered exactly as in getLicense, gated on the listener still
        // being registered.
        sRemoteAgent.startActivatioin(json.toString(), callback);
    }

    /**
     * Opens the launcher's sign-in page. The outcome returns to parent.onActivityResult with
     * request code START_SIGN (25001).
     */
    public static void startLoginPage(Activity parent) throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        Intent intent = new Intent(MupConsts.START_SIGNIN_ACTION);
        intent.putExtra(MupConsts.PKG_NAME, sContext.getPackageName());
        intent.putExtra(MupConsts.APP_VERSION, (String) sInitInfoMap.get(MupConsts.APP_VERSION));
        parent.startActivityForResult(intent, MupConsts.START_SIGN);
    }

    /**
     * Opens the settings page with startActivity, so no result comes back to parent.
     */
    public static void startMupSettingsPage(Activity parent) throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        Intent intent = new Intent(MupConsts.START_SETTINGS_ACTION);
        intent.putExtra(MupConsts.PKG_NAME, sContext.getPackageName());
        parent.startActivity(intent);
    }

    /**
     * Same as startLoginPage but with the re-sign-in action. The outcome returns with request code
     * START_RESIGN (26001).
     */
    public static void startReLoginPage(Activity parent)
            throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        Intent intent = new Intent(MupConsts.START_RESIGNIN_ACTION);
        intent.putExtra(MupConsts.PKG_NAME, sContext.getPackageName());
        intent.putExtra(MupConsts.APP_VERSION, (String) sInitInfoMap.get(MupConsts.APP_VERSION));
        parent.startActivityForResult(intent, MupConsts.START_RESIGN);
    }

    /**
     * Pushes the caller's device entries plus this app's package name as one JSON string.
     */
    public static void syncProductDeviceInfo(HashMap infoMap) throws MupNotInstalledException {
        if (!isMupInstalled()) {
            throw new MupNotInstalledException();
        }
        JSONObject json = new JSONObject();
        try {
            json.put(MupConsts.PKG_NAME, sContext.getPackageName());
            Set<String> key = infoMap.keySet();
            for (String k : key) {
                json.put(k, infoMap.get(k));
            }
        } catch (JSONException e) {
        }
        sRemoteAgent.startSyncProductDeviceInfo(json.toString());
    }

    /**
     * Drops a registered listener. A getLicense or startActivation reply that arrives later then
     * finds nothing to remove and is not delivered.
     */
    public static void unregisterCallback(ResultListener listener) {
        GetMupRemoteInfoAgent.removeResultListenerCallback(listener);
    }
}
