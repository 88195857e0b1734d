/* Stand-in for ActionBarSherlock's MenuItem: the platform MenuItem (see Menu). */
package com.actionbarsherlock.view;

public interface MenuItem extends android.view.MenuItem {
}
