/*
 * Holds a check result as an integer code with a description; only the code has a getter.
 */
package com.pelsavio.billingsecurity.common;

/**
 * The result of a check
 *
 */
public class Status {
    
    public static int TYPE_WIFI = 1;
    public static int TYPE_APP = 2;
    
    private int code;
    
    private String description;
    
    public Status(int code, String description) {
        this.description = description;
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
}
