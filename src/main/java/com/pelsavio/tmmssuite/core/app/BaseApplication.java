/*
 * Sets up application startup around one shared DataMap. onCreate builds the map over the store
 * from createStore. populateMap then registers the map with ActionRunner and stores the context,
 * contract and resources in it. Last, onCreate runs the contract's ACTION_APP_INIT actions.
 */
package com.pelsavio.tmmssuite.core.app;

import android.app.Application;

import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Base Application class
 */
public abstract class BaseApplication extends  Application{
    protected abstract Contract getContract();

    protected void populateMap(final DataMap map) {

        ActionRunner.setDataMap(map);
        map.set(AppKeys.appContextKey, getApplicationContext());
        map.set(AppKeys.contractKey, getContract());
        map.set(AppKeys.resourcesKey, getApplicationContext().getResources());
    }

    /**
     * Subclasses can override this to back the DataMap with a different Map; the default HashMap
     * does no locking of its own.
     */
    protected Map<String, Object> createStore() {
        return new HashMap<String, Object>();
    }

    /**
     * create DataMap, and then perform some actions
     */
    @Override
    public void onCreate() {
        Logger.info("====== Begin with TmmsSuiteApplication ======");
        super.onCreate();
        Map<String, Object> store = createStore();
        DataMap map = new DataMap(store);

        populateMap(map);

        //init Actions
        String[] actions = getContract().getActions("ACTION_APP_INIT");

        // Any exception from an init action is printed and swallowed, so onCreate still finishes
        // and logs completion.
        try {
            ActionRunner.runActions(actions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("onCreated done");
    }
}
