/*
 * Holds an integer type, fixed at construction, and a long value that is set afterwards.
 */
package com.pelsavio.optimizer.model;

public class Record {
    // Escape sequences for reserved separator characters
    private static final String ENTRIES[][] = {
            { "&", "&amp|" },
            { ";", "&sem|" },
            { ",", "&com|" }
    };
    protected int type;
    protected long value;

    public Record(int type) {
        this.type = type;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
