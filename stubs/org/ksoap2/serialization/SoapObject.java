/*
 * Stand-in for ksoap2's SoapObject: a named element with named properties,
 * the body of a SOAP request or response.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    public final String namespace;
    public final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Adds a property.
     */
    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /**
     * The number of properties.
     */
    public int getPropertyCount() {
        return values.size();
    }

    /**
     * A property's value.
     */
    public Object getProperty(int index) {
        return values.get(index);
    }

    public String nameOf(int index) {
        return names.get(index);
    }

    public String toString() {
        return name + values;
    }
}
