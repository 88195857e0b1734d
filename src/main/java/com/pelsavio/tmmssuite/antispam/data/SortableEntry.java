/*
 * Base Comparable whose compareTo casts its argument to BlacklistEntry and dispatches to compare,
 * which here reports every pair as equal.
 */
package com.pelsavio.tmmssuite.antispam.data;

public class SortableEntry implements Comparable {
    public int compare(BlacklistEntry another) {
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        BlacklistEntry bla = (BlacklistEntry) another;
        return this.compare(bla);
    }
}
