/*
 * Base type for a unit of work whose perform reports success or failure. A caller binds a DataMap
 * before perform and clears it afterwards, and the action reports its outcome by storing an
 * integer under keyStateResult. Clones are shallow, so a clone keeps the same bound map reference.
 */
package com.pelsavio.tmmssuite.core.base;

public abstract class Action implements Cloneable {
    /**
     * The default of 1 means an action that never sets a result reads as 1, which StateMachine
     * maps to transition column 0.
     */
    public static final Key<Integer> keyStateResult = new Key<>("KeyStateResult", 1);
    private DataMap data;

    protected <T> T getValue(Key<T> key) {
        if (data == null) {
            throw new NullPointerException("Action.mData is not initialized");
        }

        return data.get(key);
    }

    public abstract boolean perform();

    public void setData(DataMap data) {
        this.data = data;
    }

    protected <T> void putValue(Key<T> key, T value) {
        if (data == null) {
            throw new NullPointerException("Action.mData is not initialized");
        }

        data.set(key, value);
    }

    protected void setStateResult(int result) {
        putValue(keyStateResult, result);
    }

    public String describe() {
        return this.getClass().getName();
    }

    /**
     * Runners call this after perform returns false, so a subclass that can fail must override it
     * or the failure becomes an exception.
     */
    public void handleError() {
        throw new UnsupportedOperationException(describe() +
                " : Error handler is default unsupported");
    }

    @Override
    public Object clone() {
        Object cloned = null;

        try {
            cloned = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            throw new Error("Clone Action Object Failed");
        }

        return cloned;
    }

    public DataMap getData() {
        return data;
    }

    public void clearData() {
        data = null;
    }


    public void bindData(DataMap data) {
        this.data = data;
    }
}
