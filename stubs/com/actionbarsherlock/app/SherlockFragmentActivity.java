/*
 * Stand-in for ActionBarSherlock's SherlockFragmentActivity, over the support library's AppCompatActivity: its
 * action bar is AppCompat's.
 */
package com.actionbarsherlock.app;

import android.support.v7.app.AppCompatActivity;

public class SherlockFragmentActivity extends AppCompatActivity {
}
