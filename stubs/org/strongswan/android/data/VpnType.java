/*
 * Stand-in for strongSwan's VpnType (org.strongswan.android.data), a VPN engine no registry serves.
 * Only the members this app calls.
 */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_CERT(false);

    private final boolean requiresUsernamePassword;

    VpnType(boolean requiresUsernamePassword) {
        this.requiresUsernamePassword = requiresUsernamePassword;
    }

    public boolean getRequiresUsernamePassword() {
        return requiresUsernamePassword;
    }
}
