package com.pelsavio.vpn.common;

/** State callback of the product VPN service (TmVpnCommService) to its client screens. */
interface TmVPNStateCallback {
    void onAllowKeychain();
    void onShowCaInstall();
    void onStatusChange(boolean isVPNEnable, boolean product);
}
