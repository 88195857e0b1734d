package com.pelsavio.vpn.common;

import com.pelsavio.vpn.common.TmVPNServiceCallback;
import com.pelsavio.vpn.common.TmVPNStateCallback;
import com.pelsavio.vpn.common.TmVPNVersionInfo;

/** The product VPN service (TmVpnCommService) as its clients bind it. */
interface IRemoteTmVPNService {
    int getLatestVersion();
    String getTmCommVersionInfo(String pkgName);
    void updateTmVPNVersionInfo(in TmVPNVersionInfo info);
    void updateVersion(int version);
    String getCurrentVpnServiceOwner();
    void switchVpnService(String currPkg);
    boolean isVpnConnected();
    void setVpnConnect(boolean isConnect, boolean isBindNewVPN, int reason);
    void registerCallback(String packageName, TmVPNStateCallback cb);
    void unregisterCallback(String packageName);
    void enableWhiteList(boolean enable);
    void register(String pkg_name, TmVPNServiceCallback cb);
    boolean isProductVPNEnable(String productPackage);
    void enableProductVPN(String productPackage, boolean isEnable, String version);
    String getRootCA();
    void startYamatoLocalVPN();
    void reloadNGX();
    void stopVpn();
    void setVpnServiceOwner(String packageName);
    boolean isTmCommInstalled();
    void addToRuntimeTrustManager();
}
