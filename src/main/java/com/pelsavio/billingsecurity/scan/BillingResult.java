/*
 * Lookup outcome for one package; category 1 marks a billing app, and the sender fills the
 * original-app fields only for that category.
 */
package com.pelsavio.billingsecurity.scan;

public class BillingResult extends PackageResult {
	public int category;
	public String oriUrl;
	public String oriUrlWeb;
	public String oriLabel;
	public int isOri; // -1 means the app is not the original one

	@Override
	public String toString() {
		return String.format("Pkg:%s, isBillingApp:%s, isOri:%d, oriURL:%s, oriURLWeb:%s, oriLabel:%s", 
				packageName, category, isOri, oriUrl, oriUrlWeb, oriLabel);
	}
}
