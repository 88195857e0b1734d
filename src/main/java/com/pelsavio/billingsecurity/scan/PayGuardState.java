/*
 * Holds a package name, a risk level and a user action code that starts at 0.
 */
package com.pelsavio.billingsecurity.scan;

public class PayGuardState {
	public String packageName;
	public int riskLevel;
	public int userAction = 0 ;

}
