/*
 * Subclasses the support library FileProvider without adding any members.
 */
package com.pelsavio.tmmssuite.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
