/*
 * String-keyed store shared by actions, where typed Keys supply an unchecked cast and a default
 * value, and own makes two maps share one backing map.
 */
package com.pelsavio.tmmssuite.core.base;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    protected Map<String, Object> mData;

    public DataMap() {
        this(new HashMap<String, Object>());
    }

    public DataMap(Map<String, Object> data) {
        mData = data;
    }

    public void del(Key<?> key) {
        mData.remove(key.getName());
    }

    public void del(String key) {
        mData.remove(key);
    }

    /**
     * A missing or null entry yields the key's default, which is then stored so later reads,
     * including raw get(String), see it; e.g. reading doneKey on an empty map stores and returns
     * false.
     */
    public <T> T get(Key<T> key) {
        Object value = mData.get(key.getName());

        if (value == null) {
            value = key.getDefaultValue();

            if (value != null) {
                mData.put(key.toString(), value);
            }
        } else {
            value = key.cast(value);
        }

        return (T) value;
    }

    public Object get(String key) {
        return mData.get(key);
    }

    public <T> T get(String key, Class<T> type)  {
        return this.get(new Key<T>(key));
    }

    public void own(DataMap data) {
        mData = data.mData;
    }

    public <T> void set(Key<T> key, T value) {
        mData.put(key.getName(), value);
    }

    public <T> void set(String key, T value) {
        mData.put(key, value);
    }
}
