/*
 * Declares the shared context key that holds the absolute path of the product properties file.
 */
package com.pelsavio.tmmssuite.f;

import com.pelsavio.tmmssuite.core.base.Key;

public interface ProductKeys {
    Key<String> productFileNameKey = new Key<String>("KeyProductFileName");
}
