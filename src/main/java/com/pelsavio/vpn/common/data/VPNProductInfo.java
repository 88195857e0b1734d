package com.pelsavio.vpn.common.data;

/**
 * Plain mutable holder for one product's code, URL and enabled flag, with public fields and no
 * checks.
 */
public class VPNProductInfo {
    public String productCode;
    public String URL;
    public boolean isEnabled;
}
