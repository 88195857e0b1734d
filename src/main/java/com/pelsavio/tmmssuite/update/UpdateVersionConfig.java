/*
 * Declares the stored integer preference for the AU module version code, which defaults to zero.
 */
package com.pelsavio.tmmssuite.update;

import com.pelsavio.tmmssuite.core.sys.preference.IntegerPreference;

interface UpdateVersionConfig
{
   public static final IntegerPreference auModuleVersionCode = new IntegerPreference(
         "AuModuleVersionCode", 0);
}
