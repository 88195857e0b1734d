package com.pelsavio.vpn.common.data;

/**
 * Holds the module's version text as a compile-time constant, which is copied into callers when
 * they compile.
 */
public class VersionManager {

	public static final String version = "1.0.0.1";
}
