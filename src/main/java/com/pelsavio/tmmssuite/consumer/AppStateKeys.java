/*
 * Shared Key constants for app state: a Boolean "IsAppInited" key that defaults to false, two
 * StateTask keys and a JSONObject key, the last three given a name only.
 */
package com.pelsavio.tmmssuite.consumer;

import com.pelsavio.tmmssuite.core.app.task.StateTask;
import com.pelsavio.tmmssuite.core.base.Key;

import org.json.JSONObject;

public interface AppStateKeys {

    Key<Boolean> isAppInited = new Key<>("IsAppInited", false);

    Key<StateTask> phoneMonitor = new Key<>("PhoneMonitor");

    Key<StateTask> smsMonitor = new Key<>("SmsMonitor");

    Key<JSONObject> cleanToolIndexJson = new Key<>("CleanToolIndexJson");
}
