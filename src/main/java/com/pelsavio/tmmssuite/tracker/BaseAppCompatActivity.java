package com.pelsavio.tmmssuite.tracker;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens that need no self-protection.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
