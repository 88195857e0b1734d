/*
 * Drives a table-defined state machine by running the action registered under the current state's
 * name and using the integer result that action leaves in the data map to pick the next state.
 * Each step is dispatched to the dispatcher queue named after the current state. In auto-run mode
 * every step queues the next one; otherwise one dispatched action loops through all steps on its
 * thread. A negative next state runs the "completion" action and then finish, and a class-wide
 * lock and condition hold back fork while too many machines are alive.
 */
package com.pelsavio.tmmssuite.core.sys;

import com.pelsavio.tmmssuite.core.app.RunCheck;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.ActionDispatcher;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.util.MemoryMonitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

public class StateMachine {
    /**
     * Shares Action.keyStateResult, so its default of 1 applies when an action sets no result.
     */
    public static final Key<Integer> stateKey = Action.keyStateResult;
    int currentState;
    int initialState;
    Map<String, Action> actions;
    String[] states;
    RunCheck listener;
    Action stepAction;
    DataMap data;
    int[][] transitions;
    boolean autoRun = true;
    static List<StateMachine> instances = Collections.synchronizedList(new LinkedList<StateMachine>());
    private boolean forked = false;
    ActionDispatcher dispatcher;
    private static final Lock lock = new ReentrantLock();
    private static final Condition stateChanged = lock.newCondition();

    public StateMachine(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;

        instances.add(this);
    }

    private boolean isCrowded() {
        int total = instances.size();

        return (total > 10000) || (total > 1000 && MemoryMonitor.isLowMemory());
    }

    /**
     * Both getters cache in the same stepAction field, so whichever is called first on a machine
     * fixes its mode for later calls.
     */
    private Action getContinueAction() {
        if (stepAction == null) {
            stepAction = new Action() {
                @Override
                public boolean perform() {
                    // Re-queues itself to the new state's queue after each step that keeps the
                    // machine running, so successive states may run on different queues and
                    // threads.
                    if (step()) {
                        dispatcher.addAction(states[currentState],
                                StateMachine.this.getContinueAction());
                    }

                    return true;
                }
            };
        }

        return stepAction;
    }

    private Action getWaitAction() {
        if (stepAction == null) {
            stepAction = new Action() {
                @Override
                public boolean perform() {
                    while (step()) {
                    }

                    // Returns true only when the loop stopped at a negative state. A failed or
                    // missing action yields false, which makes the ActionThread running it leave
                    // its loop.
                    return currentState < 0;
                }
            };
        }

        return stepAction;
    }

    private boolean step() {
        Action action;
        boolean success, result = false;
        String state;
        int status;
        state = states[currentState];
        if (actions.get(state) != null) {
            // Each step performs a fresh shallow clone of the registered action, so fields holding
            // object references are still shared with the original.
            action = (Action) actions.get(state).clone();
            if (listener != null && !listener.check(action.describe(), "BeforeTransition")) {
                finish(true);
            } else {
                action.setData(data);

                success = action.perform();
                action.clearData();
                if (!success) {
                    finish(true);
                } else {
                    // e.g. with the row {2, -1} for the current state, a result of 1 moves to
                    // state 2 and a result of 2 ends the run. A result of 0 or beyond the row's
                    // length throws ArrayIndexOutOfBoundsException.
                    status = data.get(stateKey);
                    --status;
                    currentState = transitions[currentState][status];
                    data.del(stateKey);

                    if (currentState < 0) {
                        result = false;
                    } else {
                        result = true;
                    }

                    if (!result) {
                        // Runs before finish because finish nulls the data map that the completion
                        // action reads.
                        onCompletion();

                        finish(false);
                    }
                }
            }
        }

        return result;
    }

    public void run() {
        if (autoRun) {
            dispatchContinue();
        } else {
            dispatchWait();
        }
    }

    public void setListener(RunCheck listener) {
        this.listener = listener;
    }

    public void setData(DataMap data) {
        this.data = data;
    }

    /**
     * Parses a JSON array of rows such as ["start", 1, -1]: the first element names the state,
     * serving as both action key and queue name, and the rest are target state indices. e.g.
     * [["a",1],["b",-1]] runs "a", then "b", then ends. Malformed input clears both tables and
     * throws IllegalArgumentException.
     */
    public void setStates(String strSMTDef) {
        JSONArray serializer;
        JSONArray item;
        int numItems;
        int numStates, i, j;

        try {
            serializer = new JSONArray(strSMTDef);

            numStates = serializer.length();
            states = new String[numStates];
            transitions = new int[numStates][];

            for (i = 0; i < numStates; i++) {
                item = serializer.getJSONArray(i);
                states[i] = item.getString(0);
                numItems = item.length();
                transitions[i] = new int[numItems - 1];
                for (j = 1; j < numItems; j++) {
                    transitions[i][j - 1] = item.getInt(j);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.states = null;
            this.transitions = null;
            throw new IllegalArgumentException(
                    "\"" + strSMTDef + "\" is illegal statemachine definition");
        }
    }

    public void putAction(String state, Action action) {
        if (actions == null) {
            actions = new HashMap<String, Action>();
        }
        actions.put(state, action);
    }

    public void setAutoRun(boolean b) {
        autoRun = b;
    }

    public void dispatchContinue() {
        dispatcher.addAction(states[currentState], getContinueAction());
    }

    /**
     * Drops its references so the machine can't be dispatched again. A forked machine then wakes
     * fork callers waiting on stateChanged: all of them after an error, one after a normal end.
     */
    void finish(boolean exception) {
        states = null;
        transitions = null;
        data = null;
        stepAction = null;
        dispatcher = null;
        listener = null;

        instances.remove(this);

        if (forked) {
            lock.lock();
            forked = false;
            instances.remove(this);
            try {
                if (exception) {
                    stateChanged.signalAll();
                } else {
                    stateChanged.signal();
                }
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else {
            instances.remove(this);
        }
    }

    public void dispatchWait() {
        dispatcher.addAction(states[currentState], getWaitAction());
    }

    /**
     * The copy shares the action map, state table and listener with this machine but starts at
     * state 0 with no data, so setData must be called on it before run.
     */
    public StateMachine copy() {
        StateMachine self = new StateMachine(dispatcher);

        self.actions = actions;
        self.states = states;
        self.transitions = transitions;
        self.listener = listener;
        self.stepAction = null;
        self.initialState = initialState;
        self.autoRun = autoRun;

        return self;
    }

    /**
     * When crowded, waits up to three minutes for a finishing forked machine to signal, then
     * copies anyway. An interrupt during that wait returns null.
     */
    public StateMachine fork() {
        StateMachine fork = null;
        boolean crowded = isCrowded();

        if (crowded) {
            try {
                lock.lock();
                stateChanged.await(3, TimeUnit.MINUTES);
                fork = copy();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else {
            fork = copy();
        }

        if (fork != null) {
            fork.forked = true;
        }

        return fork;
    }

    protected void onCompletion() {
        Action act = actions.get("completion");
        if (act != null) {
            act = (Action) act.clone();
            act.setData(data);
            act.perform();
            act.clearData();
        }
    }
}
