/*
 * Creates one shared preference store over the app's private "share_preference" file and makes the
 * update version preference available through the interface it implements.
 */
package com.pelsavio.tmmssuite.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.preference.PreferenceStore;

class UpdatePreferences extends PreferenceStore implements UpdateVersionConfig
{
   private UpdatePreferences(SharedPreferences preferences)
   {
      super(preferences);
   }

   private static UpdatePreferences instance = null;

   /**
    * Synchronized so that concurrent first calls build only one instance. The application context
    * must already be stored under appContextKey, because the first call reads it from
    * ActionRunner.
    */
   public synchronized static UpdatePreferences getInstance()
   {
      if (instance == null)
      {
         SharedPreferences preferences = ActionRunner.getValue(AppKeys.appContextKey).getSharedPreferences(
               "share_preference", Context.MODE_PRIVATE);
         instance = new UpdatePreferences(preferences);
      }
      return instance;
   }
}
