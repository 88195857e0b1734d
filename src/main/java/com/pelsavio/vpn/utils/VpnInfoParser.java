package com.pelsavio.vpn.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the VPN info a product passes when it enables the VPN (a JSON object).
 */
public class VpnInfoParser {

    /** DirectPass server and device GUID, which the proxy configuration injects. */
    public static class DynamicDirectPassInfo {
        public String serverURL;
        public String guid;
    }

    public static DynamicDirectPassInfo getDirectPassInfo(String vpnInfo) throws JSONException {
        JSONObject json = new JSONObject(vpnInfo);
        DynamicDirectPassInfo info = new DynamicDirectPassInfo();
        info.serverURL = json.getString("serverURL");
        info.guid = json.getString("guid");
        return info;
    }
}
