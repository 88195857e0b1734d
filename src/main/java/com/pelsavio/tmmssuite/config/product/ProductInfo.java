package com.pelsavio.tmmssuite.config.product;

/**
 * The product this build is, as the store and account pages name it (their SP parameter).
 */
public class ProductInfo {

    public static String getProduct() {
        return "TM";
    }
}
