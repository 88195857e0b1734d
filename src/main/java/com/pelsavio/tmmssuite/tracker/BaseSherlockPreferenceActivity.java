package com.pelsavio.tmmssuite.tracker;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Base of the app's preference screens with an action bar.
 */
public class BaseSherlockPreferenceActivity extends SherlockPreferenceActivity {
}
