package com.pelsavio.vpn.common.data;

import org.strongswan.android.data.VpnType;

/**
 * Fixed values for a debug VPN profile: an IKEv2 certificate VPN type from the strongSwan VpnType
 * enum, a gateway, and a profile name.
 */
public class VpnConfigManager {

    // temp data for DEBUG
    public static final VpnType TEMP_VPNTYPE = VpnType.IKEV2_CERT;
    public static final String TEMP_GATEWAY = "10.1.200.86"; // vpn temp ip
    public static final String TEMP_PROFILE_NAME = "test_vpn"; // temp profile name for VPN
    
    
}
