package com.pelsavio.tmmssuite.sim.check;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;

class SimCardUtils {
  /*
   * Waits for the SIM card to be ready, then reads its IMSI. Returns null if no IMSI could be read.
   */
  static String readSimImsi() {
    Context _context = ActionRunner.getValue(AppKeys.appContextKey);
    TelephonyManager _teleManager = (TelephonyManager) _context
        .getSystemService(Context.TELEPHONY_SERVICE);
    // wait for SIM card to be ready
    // maximum delay 90*2 = 180s
    for (int i = 0; i < 90; i++) {
      int simState = _teleManager.getSimState();
      Logger.verbose("Sim watch triggered. Sim state: " + simState);
      // Any state other than these four, including ABSENT, ends the wait.
      if (simState != TelephonyManager.SIM_STATE_UNKNOWN
          && simState != TelephonyManager.SIM_STATE_PIN_REQUIRED
          && simState != TelephonyManager.SIM_STATE_PUK_REQUIRED
          && simState != TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
        // SIM card is ready.
        Logger.info("SIM card is ready.");
        break;
      }
      try {
        Thread.sleep(2000); // sleep 2 seconds
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    // wait IMSI to be read from SIM card
    // maximum delay 5*2 = 10s
    String newIMSI = null;
    for (int i = 0; i < 5; i++) {
      String _permission="android.permission.READ_PHONE_STATE";
       // Without READ_PHONE_STATE the loop still sleeps all five rounds and returns null.
       if(PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(_context, _permission)) {
        newIMSI = _teleManager.getSubscriberId();
        if(!TextUtils.isEmpty(newIMSI)) {
          return newIMSI;
        }
      }
      try {
        Thread.sleep(2000); // sleep 2 seconds
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // not read IMSI
    return null;
  }	
 
  /*
   * Return true if old IMSI equals to new IMSI. Here we will compare the last 10
   * digits only.
   */
  static boolean isSameSim(String oldIMSI, String newIMSI) {
    if (newIMSI != null && oldIMSI != null) {
      String shorterOldIMSI, shorterNewIMSI;
      if (oldIMSI.length() > 10) {
        shorterOldIMSI = oldIMSI.substring(oldIMSI.length() - 10);
      } else {
        shorterOldIMSI = oldIMSI;
      }

      if (newIMSI.length() > 10) {
        shorterNewIMSI = newIMSI.substring(newIMSI.length() - 10);
      } else {
        shorterNewIMSI = newIMSI;
      }

      return shorterOldIMSI.equals(shorterNewIMSI);
    } else {
      return false;
    }
  }
}
