package com.pelsavio.tmmssuite.tracker;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's support-fragment screens without an action bar.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
