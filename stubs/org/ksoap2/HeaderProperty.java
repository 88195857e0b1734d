/*
 * Stand-in for ksoap2's HeaderProperty: one HTTP header of a SOAP response.
 */
package org.ksoap2;

public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String toString() {
        return key + ": " + value;
    }
}
