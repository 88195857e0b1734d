/*
 * Callbacks the app supplies to init. MupProductRemoteService forwards each incoming binder call
 * to the matching method, with the JSON payload parsed into a map.
 */
package com.pelsavio.androidmup;

import java.util.HashMap;

public interface MupInterface {

    public void handleCommand(String command);
    public boolean syncAccountInfo(HashMap infoMap);
    public void syncAuthkey(HashMap infoMap);
    public void syncHashedPassowrd(HashMap infoMap);
    public void syncOmegaError(HashMap infoMap);
}
