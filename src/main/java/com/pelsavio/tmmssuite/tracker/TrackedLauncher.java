package com.pelsavio.tmmssuite.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;

/**
 * The screen notifications and the splash open (int extra "Trigger" names the source): it hands the
 * intent with its extras on to the main screen and closes.
 */
public class TrackedLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, TmmsSuiteComMainEntry.class);
        startActivity(intent);
        finish();
    }
}
