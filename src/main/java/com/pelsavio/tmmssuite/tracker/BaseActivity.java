package com.pelsavio.tmmssuite.tracker;

import android.app.Activity;

/**
 * Base of the app's plain (platform, no action bar) screens.
 */
public class BaseActivity extends Activity {
}
