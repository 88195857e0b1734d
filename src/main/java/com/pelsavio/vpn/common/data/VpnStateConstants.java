package com.pelsavio.vpn.common.data;

/**
 * Integer VPN status codes from 0 to 4; CONNECTED is 0, so an int field left at its default of 0
 * reads as connected.
 */
public class VpnStateConstants {

    // Vpn status
    public static final int CONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int DISABLE = 2;
    public static final int RELOAD = 3;
    public static final int ERROR = 4;
    
    // Vpn error
    public static final int VPN_ERROR_NGXIX = 0;
    
}
