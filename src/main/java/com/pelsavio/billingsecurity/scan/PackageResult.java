/*
 * Base lookup result: the package it describes and whether the lookup succeeded.
 */
package com.pelsavio.billingsecurity.scan;

public abstract class PackageResult {
	public String packageName;
	public boolean success;
}
