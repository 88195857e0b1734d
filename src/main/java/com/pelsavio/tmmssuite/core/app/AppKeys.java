/*
 * Typed keys for values shared through the application DataMap. BaseApplication.populateMap fills
 * the context, contract and resources entries during onCreate; the other keys are only declared
 * here.
 */
package com.pelsavio.tmmssuite.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.pelsavio.tmmssuite.core.app.task.StateTask;
import com.pelsavio.tmmssuite.core.base.Key;

import java.util.List;

public interface AppKeys {

    Key<Context> appContextKey = new Key<Context>("TMMS_APP_CONTEXT");
    Key<Context> fakeContext = new Key<Context>("TMMS_FAKE_CONTEXT_FOR_FINGERPRINT");
    Key<Contract> contractKey = new Key<Contract>("TMMS_CONTRACT");

    Key<Resources> resourcesKey = new Key<Resources>("TMMS_RESOURCE");
    Key<String> localeKey = new Key<String>("TMMS_LOCAL", "en");

    Key<String> fullVersionKey = new Key<String>("TMMS_FULL_VERSION");
    Key<Integer> buildNumberKey = new Key<Integer>("TMMS_BUILD_NUMBER", 0);
    Key<Integer> releaseTypeKey = new Key<Integer>("TMMS_RELEASE_TYPE");
    Key<Boolean> deviceRebootKey = new Key<Boolean>("DEVICE_REBOOT", false);
    Key<Boolean> feedbackKey = new Key<Boolean>("TMMS_FEEDBACK", false);

    Key<List<String>> downloadPkgListKey = new Key<List<String>>("TMMS_DOWNLOAD_PKG_LIST");
    
    Key<List<String>> systemPkgListKey = new Key<List<String>>("TMMS_SYSTEM_PKG_LIST");
    
    /**
     * Holds a StateTask, whose start and reset record its lifecycle in that task's own DataMap,
     * not in the application map.
     */
    Key<StateTask> browserMonitorKey = new Key<StateTask>("BrowserMonitor");

}
