package com.pelsavio.vpn.common;

/** Answer of TmVpnFragment.isVPNConnected(VPNConnectedCallback). */
public interface VPNConnectedCallback {
    void isConnected(boolean isConnected);
}
