/*
 * Names an entry in a DataMap and carries an optional default that is returned and stored when the
 * entry is absent. The cast is unchecked, so a wrong type only fails where the caller uses the
 * value.
 */
package com.pelsavio.tmmssuite.core.base;

public class Key<V> {
    private String name;
    private V  defaultValue;

    public Key(String name) {
        this(name, null);
    }

    public Key(String name, V value) {
        this.name = name;
        this.defaultValue = value;
    }

    @SuppressWarnings("unchecked")
	V cast(Object value) {
        return (V) value;
    }

    String getName() {
        return name;
    }

    V getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
