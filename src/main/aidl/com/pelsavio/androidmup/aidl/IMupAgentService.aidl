// Service of the MUP agent app that product apps bind to (GetMupRemoteInfoAgent).
package com.pelsavio.androidmup.aidl;

import com.pelsavio.androidmup.aidl.IProductCallback;

interface IMupAgentService {
    String getMupAccountType();
    String getAccountInfo(String packageName);
    String getJBDeviceInfo();
    void sendAccountTypeInfo(String accountInfo);
    void sendChangedPasswordInfo(String passwordInfo);
    void notifyMupServerError(String errorInfo);
    void startActivation(String appInfo, IProductCallback callback);
    void startGetLicense(String packageName, IProductCallback callback);
    void syncProductDeviceInfo(String deviceInfo);
}
