// Declares the hand-written TmVPNServiceCallback (src/main/java) for import only: not generated.
package com.pelsavio.vpn.common;

interface TmVPNServiceCallback {
    void restartVpnService(int srvId);
    String getClsName();
}
