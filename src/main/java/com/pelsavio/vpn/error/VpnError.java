package com.pelsavio.vpn.error;

//VPN Errors simple object use to detect error
public class VpnError {
    
    /**
     * Integer error codes; zero means no error and values are compared directly.
     */
    public static final int NO_ERROR = 0;
    public static final int VPN_CLASS_NOT_FOUND = 1;
    public static final int VPN_PROXY_ENABLED = 2;
    public static final int VPN_PRODUCT_NOT_ENABLED = 3;
    public static final int VPN_IN_USED = 4;
}
