/*
 * Checked exception type with no members of its own, so callers must declare or catch it.
 */
package com.pelsavio.tmmssuite.featurelocker;

public class FeatureUnsupportException extends Exception {
}
