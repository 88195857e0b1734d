package com.pelsavio.vpn.common;

/** Answer of TmVpnFragment.checkProductVPNEnable. */
public interface ProductVPNCallback {
    void isProductEnable(boolean isProductEnable, boolean isVpnConnected);
}
