/* Stand-in for ActionBarSherlock's SubMenu: the platform SubMenu (see Menu). */
package com.actionbarsherlock.view;

public interface SubMenu extends android.view.SubMenu {
}
