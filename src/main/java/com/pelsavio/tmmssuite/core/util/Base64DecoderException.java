package com.pelsavio.tmmssuite.core.util;

/**
 * Text that is not Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
