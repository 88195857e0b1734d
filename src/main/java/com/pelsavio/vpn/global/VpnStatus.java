/*
 * Plain holder for two flags: VPN connected and product enabled.
 */
package com.pelsavio.vpn.global;

public class VpnStatus {
	public boolean isVPNConnected;
	public boolean isProductEnabled;
}
