package com.pelsavio.tmmssuite.core.app.task;

import com.pelsavio.tmmssuite.core.app.Lifecycle;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.base.Key;

public abstract class StateTask extends TaskBase implements Lifecycle {


    private Action runtimeAction;

    /**
     * Defaults to Unknown, so start() does nothing until reset() puts the task in Standby.
     */
    protected Key<LifecycleState> stateKey = new Key<LifecycleState>("KeyState", LifecycleState.Unknown);

    /**
     * reset state to LifecycleState.Standby
     */
    public void reset() {
        data.set(stateKey, LifecycleState.Standby);
    }

    /**
     * in this meth, you could prepare some states with DataMap
     */
    abstract protected void setUp(DataMap dataMap);

    /**
     * before active ,task could prepare anything in this one
     */
    abstract protected boolean prepare();

    /**
     * work to do now
     *
     * @return true if you could do it now
     */
    public boolean start() {
        boolean ret = false;
        // Only a Standby task whose "KeyCheckStart" check passes is started. The task is marked
        // Starting while prepare() runs.
        if (getState() == LifecycleState.Standby && runCheck("KeyCheckStart")) {
            data.set(stateKey, LifecycleState.Starting);
            if (prepare()) {
                data.set(stateKey, LifecycleState.Running);
                return true;
            }
            // A failed prepare() returns the task to Standby, so start() can be retried.
            data.set(stateKey, LifecycleState.Standby);
        }
        // Calling start() on a task that is already Running still reports true.
        if (getState() == LifecycleState.Running) {
            ret = true;
        }

        return ret;
    }

    public LifecycleState getState() {
        return data.get(stateKey);
    }


    /**
     * get a runtime Action
     */
    protected Action getRuntimeAction() {
        // Created lazily and then reused, so every caller gets the same Action instance.
        if (runtimeAction == null) {
            runtimeAction = new Action() {
                @Override
                public boolean perform() {
                    // setUp runs with the map of whoever set the action's data, and only when
                    // "KeyCheckRuntime" passes.
                    if (StateTask.this.runCheck("KeyCheckRuntime")) {
                        StateTask.this.setUp(getData());
                        return true;
                    }
                    return false;
                }
            };
        }
        return runtimeAction;
    }

}
