/*
 * Stand-in for ActionBarSherlock's SherlockFragmentActivity, over the support library's AppCompatActivity: its
 * action bar is AppCompat's, and the options-menu callbacks also reach the Sherlock-typed overloads.
 */
package com.actionbarsherlock.app;

import android.support.v7.app.AppCompatActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuWrapper;

public class SherlockFragmentActivity extends AppCompatActivity {
    public MenuInflater getSupportMenuInflater() {
        return new MenuInflater(getMenuInflater());
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return onCreateOptionsMenu(MenuWrapper.wrap(menu));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return onPrepareOptionsMenu(MenuWrapper.wrap(menu));
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(MenuWrapper.wrap(item));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
