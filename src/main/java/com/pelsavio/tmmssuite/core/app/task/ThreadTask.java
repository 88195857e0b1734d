/*
 * Runs a task as a chain of messages handled on a Looper thread. execute2 checks for conflicts,
 * chooses a looper, builds a Handler, marks the task Running and posts message 0. The handler maps
 * codes 0 to 3 to ready, step, done and cancel, and passes other codes to onMessage. Each phase
 * runs the optional action stored under its key, with the task's DataMap attached. State reads and
 * writes lock the static stateKey object, so all ThreadTask instances share that lock, while
 * message handling locks the task's data.
 */
package com.pelsavio.tmmssuite.core.app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsavio.tmmssuite.core.app.TaskControl;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.Hashtable;

public abstract class ThreadTask extends TaskBase implements TaskControl {

    /**
     * Set by execute2 so that actions handed this DataMap can reach the running task.
     */
    public final static Key<ThreadTask> selfKey = new Key<ThreadTask>("KeyTaskSelf");
    /**
     * Also serves as the monitor for state changes; being static, one lock covers every instance.
     */
    public static final Key<TaskState> stateKey = new Key<TaskState>("KeyState");
    /**
     * If a looper is already stored before execute2, it is kept; otherwise execute2 stores the
     * caller's looper, or the main looper.
     */
    public final static Key<Looper> looperKey = new Key<Looper>("KeyProgressLooper");
    /**
     * Filled by createHandler, so postMessage works only after execute2 has reached Running.
     */
    public final static Key<Handler> handlerKey = new Key<Handler>("KeyProgressHandler");

    /**
     * Run by checkConflict; a false result puts the task in Error with "ErrorConflict".
     */
    public final static Key<Action> conflictActionKey = new Key<Action>("KeyCheckConflictAction");
    public final static Key<Action> readyActionKey = new Key<Action>("KeyTaskReadyAction");
    /**
     * This class never posts messages 1 or 2; a subclass or action posts them through postMessage
     * to reach onStep and onDone.
     */
    public final static Key<Action> stepActionKey = new Key<Action>("KeyTaskStepAction");
    public final static Key<Action> doneActionKey = new Key<Action>("KeyTaskDoneAction");
    public final static Key<Action> cancelActionKey = new Key<Action>("KeyTaskCancelAction");
    public final static Key<Action> errorActionKey = new Key<Action>("KeyTaskErrorAction");

    public final static Key<Float> progressKey = new Key<Float>("KeyProgress", 0f);

    /**
     * Hashtable synchronizes each access, since state is read from both the calling thread and the
     * looper thread.
     */
    public ThreadTask() {
        data = new DataMap(new Hashtable<String, Object>());
        setState(TaskState.Standby);
    }


    protected void onReady() {
        runOptionalAction(readyActionKey);
    }

    /**
     * Delivery is asynchronous: the handler runs the matching phase later, on the looper's thread.
     */
    public void postMessage(int what) {
        Handler h = data.get(handlerKey);
        h.sendMessage(h.obtainMessage(what));
    }

    protected void onMessage(Message m) {
    }

    protected void setState(TaskState s) {
        synchronized (stateKey) {
            data.set(stateKey, s);
        }
    }

    /**
     * State becomes Cancelled before the cancel action runs, and from then on the handler drops
     * every message.
     */
    protected void onCancel() {
        setState(TaskState.Cancelled);
        runOptionalAction(cancelActionKey);
    }

    /**
     * Leaves the state at Error; it only logs lastErrorKey and runs the error action.
     */
    protected void onError() {
        Logger.error(getError());
        runOptionalAction(errorActionKey);
    }

    protected void onDone() {
        setState(TaskState.Done);
        runOptionalAction(doneActionKey);
    }

    /**
     * Forces the state to Standby first, whatever it was, so a finished, cancelled or failed task
     * can run again.
     */
    protected void checkConflict() {
        data.set(stateKey, TaskState.Standby);
        if (!runOptionalAction(conflictActionKey)) {
            data.set(stateKey, TaskState.Error);
            data.set(lastErrorKey, "ErrorConflict");
        }
    }

    /**
     * Example: if the conflict action returns false, the state becomes Error and onError runs at
     * once. If the KeyCheckRun check returns false, the state stays Standby and nothing is posted.
     */
    public void execute2() {
        synchronized (stateKey) {
            checkConflict();
            if (getState() == TaskState.Standby && runCheck("KeyCheckRun")) {
                if (data.get(looperKey) == null) {
                    // Looper.myLooper returns null on a thread without a looper, so messages then
                    // go to the main thread.
                    Looper myLooper = Looper.myLooper();
                    if (myLooper == null)
                        myLooper = Looper.getMainLooper();
                    data.set(looperKey, myLooper);
                }
                createHandler();
                data.set(selfKey, this);
                setState(TaskState.Running);
                // Message 0 makes the handler call onReady, which runs the ready action.
                postMessage(0);
            } else if (getState() == TaskState.Error) {
                Logger.error("doPrepare failed.");
                onError();
            }
        }

    }

    /**
     * Does nothing unless the task is Running. If message 0 is still queued, the handler skips
     * onReady because the state is Canceling, and message 3 then calls onCancel.
     */
    public void cancel() {
        synchronized (stateKey) {
            if (getState() == TaskState.Running) {
                setState(TaskState.Canceling);
                postMessage(3);
            }
        }
    }


    /**
     * Builds a new Handler on each execute2 and replaces the stored one.
     */
    protected void createHandler() {
        Looper replyLooper = data.get(looperKey);

        Handler.Callback handlerCallback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Returning true marks the message handled, so dropped messages go no further.
                if (getState() == TaskState.Cancelled || !runCheck("KeyCheckStep"))
                    return true;
                synchronized (data) {
                    switch (msg.what) {
                        case 0:
                            if (getState() != TaskState.Canceling) {
                                onReady();
                            }
                            break;
                        case 1:
                            onStep();
                            break;
                        case 2:
                            onDone();
                            break;
                        case 3:
                            onCancel();
                            break;
                        default:
                            onMessage(msg);
                            break;
                    }

                    // A phase action reports failure by setting stateKey to Error in the data it
                    // was given; onError then runs after that message.
                    if (getState() == TaskState.Error) {
                        Logger.info("Error occurred while handle message : " + msg.what);
                        onError();
                    }
                }
                return true;
            }
        };

        Handler handler = new Handler(replyLooper, handlerCallback);
        data.set(handlerKey, handler);
    }

    public TaskState getState() {
        synchronized (stateKey) {
            return data.get(stateKey);
        }
    }

    protected void onStep() {
        runOptionalAction(stepActionKey);
    }

    public String getError() {
        return data.get(lastErrorKey);
    }


}
