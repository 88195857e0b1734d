package com.pelsavio.tmmssuite.tracker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.encrypt.UrlCipher;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.pmac.PmacMessage;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import javax.crypto.BadPaddingException;

/**
 * The screen notifications and the splash open (int extra "Trigger" names the source): it hands the
 * intent with its extras on to the main screen and closes. A PMAC notification's (trigger 20) URL,
 * encrypted by PmacMessage, is opened instead, and its click feedback sent. The call-block notice's
 * (trigger 27) reaches the main screen as launch source from_call_block_unavailable, which shows its alert.
 */
public class TrackedLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, TmmsSuiteComMainEntry.class);
        if (getIntent().getIntExtra("Trigger", 0) == 20) {
            try {
                String url = UrlCipher.decrypt(PmacMessage.PACKAGE_NAME, getIntent().getStringExtra(PmacMessage.URL), true);
                String click = UrlCipher.decrypt(PmacMessage.PACKAGE_NAME, getIntent().getStringExtra(PmacMessage.FEEDBACK_URL_CLICK), true);
                if (url != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                if (click != null && ActivityUtil.isNetworkAvailable(this)) {
                    NetworkJobManager.getInstance(getApplicationContext()).startPmacFeedback(click);
                }
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        } else if (getIntent().getIntExtra("Trigger", 0) == 27) {
            intent.putExtra("is_source", "from_call_block_unavailable");
        }
        startActivity(intent);
        finish();
    }
}
