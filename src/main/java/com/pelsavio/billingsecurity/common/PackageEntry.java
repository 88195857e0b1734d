/*
 * Holds a package name with a count; the one-argument constructor leaves count at 0, and only the
 * name can be read back.
 */
package com.pelsavio.billingsecurity.common;

public class PackageEntry {

    private int            count;
    private String         name;

    public PackageEntry(final String name, final int count) {
        this.name = name;
        this.count = count;
    }

    public PackageEntry(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
