/*
 * Turns a job-result broadcast into a PMAC notification. The result string is Base64-decoded,
 * parsed as JSON and routed by its action. Survey links are saved and shown depending on the
 * survey setting and license state, in-app purchase messages are posted only when purchase notices
 * are enabled, and every other valid action is posted directly.
 */
package com.pelsavio.tmmssuite.service.pmac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.Base64DecoderException;
import com.pelsavio.tmmssuite.core.util.Base64Codec;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.util.LogTags;

/**
 * For the PMAC messages including Title, Description, URL, Action.
 * Displays in the status bar once the message are collected.
 */
public class PmacMessageReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = LogTags.makeTag(PmacMessageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getExtras() == null) {
            return;
        }

        JobResult jobResult = JobResult.getJobResult(intent.getExtras());
        if (jobResult != null) {
            try {
                // Decoded bytes become text in the platform default charset; a decoding error only
                // prints the stack trace.
                byte[] content = Base64Codec.decode((String) jobResult.result);
                String jsonText = new String(content);
                PmacMessage pm = PmacMessage.parseJson(jsonText);

                // EMPTY.equals is an identity check here, catching parse failures; missing or
                // unknown action names also stop here.
                if (PmacMessage.EMPTY.equals(pm) || pm.getAction() == PmacMessage.Action.NONE) {
                    Logger.warn(LOG_TAG, "empty or wrong content");
                } else if ((pm.getAction() == PmacMessage.Action.GOTOURL || pm.getAction() == PmacMessage.Action.SURVEY) && PmacSurvey.isSurvey(pm.mUrl)) {
                    if (Settings2.isNotifySurveyEnable()) {
                        // The raw Base64 result is stored, not the decoded JSON.
                        PmacSurvey.save(context, (String) jobResult.result, pm);

                        if (PmacSurvey.checkMatchedNull() || (LicenseManager.isExpired(context) && PmacSurvey.checkMatchedExpired())) {
                            PmacSurvey.checkToShow(context);
                        }
                    }
                } else if (pm.getAction() == PmacMessage.Action.INAPPBUY) {
                    if (Settings2.isNotifyPurchaseEnable()) {
                        pm.setNotification(context);
                    }
                } else {
                    pm.setNotification(context);
                }

            } catch (Base64DecoderException e) {
                e.printStackTrace();
            }
        }

    }
}
