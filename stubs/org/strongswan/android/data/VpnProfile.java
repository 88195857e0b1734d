/*
 * Stand-in for strongSwan's VpnProfile (org.strongswan.android.data): the connection settings the
 * app hands to CharonVpnService. Only the members this app calls.
 */
package org.strongswan.android.data;

public class VpnProfile {
    private long id = -1;
    private String name;
    private String gateway;
    private String username;
    private String password;
    private String userCertificateAlias;
    private VpnType vpnType;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public String getUserCertificateAlias() { return userCertificateAlias; }
    public void setUserCertificateAlias(String alias) { this.userCertificateAlias = alias; }
    public VpnType getVpnType() { return vpnType; }
    public void setVpnType(VpnType vpnType) { this.vpnType = vpnType; }
}
