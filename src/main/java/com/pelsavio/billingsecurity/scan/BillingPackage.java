/*
 * A package name with its billing flag, as kept in the billing-app store.
 */
package com.pelsavio.billingsecurity.scan;

public class BillingPackage {
	public String packageName;
    public int isBilling; //0:No, 1:Yes
}
