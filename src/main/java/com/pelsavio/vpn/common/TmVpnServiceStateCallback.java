/*
 * Callback contract that the VPN service client uses to report readiness and state changes of the
 * VpnStateService, and to report readiness or an error code of the remote service.
 */
package com.pelsavio.vpn.common;

import org.strongswan.android.logic.VpnStateService;

/**
 * Interface methods to pass system messages, and status flags, to the
 * VpnServiceAidl client
 */
public interface TmVpnServiceStateCallback {
	// the service is ready for use
	public void vpnServiceStateReady(VpnStateService state);

	// notify the service has been updated
	public void vpnServiceStateChange(int stateId);
	
	public void tmVpnServiceReady(IRemoteTmVPNService service);
	public void tmVpnServiceError(int errId);

}
