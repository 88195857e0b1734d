/*
 * Stand-in for ksoap2's HeaderProperty (obfuscated name): one HTTP header of a SOAP response.
 */
package org.ksoap2;

public class a_2 {
    private final String key;
    private final String value;

    public a_2(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String toString() {
        return key + ": " + value;
    }
}
