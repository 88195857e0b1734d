/*
 * Holds a path and an ordered list of extra strings. toJson writes only the extras, as a JSON
 * array whose first element is always the string "null"; the path is never part of that output.
 * For example, extras "a" and "b" give ["null", "a", "b"].
 */
package com.pelsavio.mars.marssdk.scan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanDetail {
    private List<String> extras = new ArrayList<String>();
    private String path;

    public void addExtra(String extra) {
        this.extras.add(extra);
    }

    /**
     * An iterator is returned instead of the list, but its remove() still deletes from the stored
     * list.
     */
    public Iterator<String> getExtras() {
        return extras.iterator();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String toJson() {
        StringBuilder sb = new StringBuilder();

        // The fixed "null" head means even an empty extras list gives the one-element array
        // ["null"].
        sb.append(String.format("[\"null\""));
        Iterator<String> iter = extras.iterator();

        while (iter.hasNext()) {
            sb.append(String.format(", \"%s\"", iter.next()));
        }
        sb.append("]");

        return sb.toString();
    }
}
