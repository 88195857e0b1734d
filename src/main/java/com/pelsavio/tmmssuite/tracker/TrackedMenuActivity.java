package com.pelsavio.tmmssuite.tracker;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.menu.MenuCommonOperation;

/**
 * A TrackedActivity with the app's common options menu (MenuCommonOperation) and a coloured status bar.
 */
public class TrackedMenuActivity extends TrackedActivity {
    private static final String KEY_ORIENTATION = "TrackedMenuActivity.orientation";

    protected MenuCommonOperation mMenuComOperation = null;
    protected int currentMode = 0;

    private boolean statusBarTranslucent = false;
    private int statusBarColorRes = 0;
    private boolean orientationChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationChanged = savedInstanceState != null && savedInstanceState.getInt(KEY_ORIENTATION,
                getResources().getConfiguration().orientation) != getResources().getConfiguration().orientation;
        if (statusBarColorRes != 0 && Build.VERSION.SDK_INT >= 21) {
            if (statusBarTranslucent) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            getWindow().setStatusBarColor(getResources().getColor(statusBarColorRes));
        }
        mMenuComOperation = new MenuCommonOperation(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ORIENTATION, getResources().getConfiguration().orientation);
    }

    /**
     * Set before onCreate: the status bar colour, drawn over the content when translucent.
     */
    protected void setStatusBarResource(boolean translucent, int colorRes) {
        statusBarTranslucent = translucent;
        statusBarColorRes = colorRes;
    }

    protected int getSysStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when this screen was rebuilt because the screen turned.
     */
    protected boolean isScreenOrientationChanged() {
        return orientationChanged;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_page_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mMenuComOperation.updateMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mMenuComOperation.handleMenuItem(item.getItemId()) || super.onOptionsItemSelected(item);
    }
}
