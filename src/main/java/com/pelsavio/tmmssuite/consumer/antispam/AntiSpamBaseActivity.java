/*
 * Base activity for anti-spam screens that passes lifecycle calls straight to TrackedActivity and
 * makes sure an options menu with no visible items still gets a disabled item before the
 * superclass builds it.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class AntiSpamBaseActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!menu.hasVisibleItems()) {
            // Add a disabled, always-shown placeholder item when the menu has nothing visible
            MenuItem item = menu.add("");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setEnabled(false);
        }
        // The placeholder goes in before the superclass call, so the superclass already receives a
        // menu that holds it.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
