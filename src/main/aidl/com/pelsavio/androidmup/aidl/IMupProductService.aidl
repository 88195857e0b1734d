// Service this product app offers the MUP agent app (MupProductRemoteService).
package com.pelsavio.androidmup.aidl;

interface IMupProductService {
    String getProductInitInfo();
    void pushCommand(String command);
    boolean syncAccountInfo(String content);
    void syncAuthkey(String content);
    void syncHashedPassword(String content);
    void syncOmegaError(String content);
}
