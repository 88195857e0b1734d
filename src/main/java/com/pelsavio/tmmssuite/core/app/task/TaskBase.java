package com.pelsavio.tmmssuite.core.app.task;

import com.pelsavio.tmmssuite.core.app.RunCheck;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.base.Key;

/**
 * Each task keeps its actions, checks, state and last error in its own DataMap.
 */
public abstract class TaskBase {

    public final static Key<String> lastErrorKey = new Key<String>("KeyLastError", "NoError");

    protected final static Key<String> nameKey = new Key<String>("KeyName");
    protected DataMap data;

    protected TaskBase() {
        data = new DataMap();
    }

    /**
     * attach an action to a key, to be run in follow meth
     */
    public void putAction(Key<Action> key, Action action) {
        // The action is stored under the key's string form, so the String and Key overloads share
        // one slot.
        putAction(key.toString(), action);
    }

    /**
     * attach an check to a key, to be check in follow meth
     */
    public void putCheck(String key, RunCheck check) {
        data.set(key, check);
    }

    public void putAction(String key, Action action) {
        data.set(key, action);
    }

    /**
     * be called at runtime , to run action with key
     */
    protected boolean runAction(Key<Action> key) {
        // The error from an earlier run is cleared, so lastErrorKey only describes this call.
        data.del(lastErrorKey);

        boolean perform = false;
        Action target = data.get(key);

        if (target != null) {

            // The action sees the task's map only while it performs; clearData detaches it
            // afterwards.
            target.setData(data);
            perform = target.perform();
            target.clearData();

        } else{
            // A missing action counts as failure: the method returns false and records
            // "ErrorNoAction".
            data.set(lastErrorKey, "ErrorNoAction");
        }

        return perform;
    }

    /**
     * be called at runtime, to run check with key
     */
    protected boolean runCheck(String key) {
        // When no check is registered under the key, the phase is allowed.
        RunCheck rc = data.get(key, RunCheck.class);
        if (rc != null)
            return rc.check(getName(), key);
        return true;
    }

    // runs the action with key if one is set; succeeds when none is set
    protected boolean runOptionalAction(Key<Action> key) {
        boolean ret = true;
        Action target = data.get(key);
        if (target != null) {

            target.setData(data);
            ret = target.perform();
            target.clearData();

        }
        return ret;
    }

    public String getName() {
        return data.get(nameKey);
    }
}
