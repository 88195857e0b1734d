package com.pelsavio.tmmssuite.tracker;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Base of the app's list screens with an action bar.
 */
public class BaseSherlockListActivity extends SherlockListActivity {
}
