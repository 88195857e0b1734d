/*
 * Stand-in for ActionBarSherlock's Menu (the library is served only as an apklib that clashes with the support
 * library 28.0.0): the platform Menu, with the members the app calls returning the Sherlock types.
 */
package com.actionbarsherlock.view;

public interface Menu extends android.view.Menu {
    MenuItem add(CharSequence title);

    MenuItem add(int groupId, int itemId, int order, int titleRes);

    SubMenu addSubMenu(int titleRes);

    MenuItem findItem(int id);
}
