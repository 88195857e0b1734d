package com.pelsavio.vpn.test;

import android.util.Log;

import com.pelsavio.vpn.common.VersionInfo;

class ModuleTestActivity$3 implements com.pelsavio.vpn.global.YamatoVPN.VPNCallback {
    final ModuleTestActivity activity;

    ModuleTestActivity$3(ModuleTestActivity activity) {
        this.activity = activity;
    }

    public void result(boolean isVPNConnected, boolean isProductEnable) {
        Log.d("QA_ModuleTest", (new StringBuilder("current status --- callback product enable : ")).append(isProductEnable).append(" , vpn : ").append(isVPNConnected).append(", module : ").append(VersionInfo.getFullVerString()).toString());
        // The branches come down to updateVpnStatus(isVPNConnected): connected shows connected
        // whatever the product flag says.
        if (isProductEnable && isVPNConnected)
            activity.updateVpnStatus(true);
        else
        if (!isVPNConnected)
            activity.updateVpnStatus(false);
        else
        if (isVPNConnected && !isProductEnable)
            activity.updateVpnStatus(true);
    }
}
