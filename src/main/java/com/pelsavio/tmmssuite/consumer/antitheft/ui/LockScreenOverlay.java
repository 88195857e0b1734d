/*
 * Builds a single lock screen view tree per process: a full-screen LinearLayout with the
 * lockscreen layout inflated into it, handed out by getInstance.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelsavio.tmmspersonal.tm.R;

/**
 * A class for creating an antitheft Overlay, a layout over another layouts
 *
 */
public class LockScreenOverlay {	

	private LinearLayout rootLayout;
	private LinearLayout lockScreenLayout;

	private static LockScreenOverlay instance;

	/**
	 * Both -1 values are MATCH_PARENT, so the root fills the window in width and height.
	 */
	public LockScreenOverlay(Context context){
		this.rootLayout = new LinearLayout(context);
		this.rootLayout.setLayoutParams(new WindowManager.LayoutParams(-1, -1));

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the root it was given, so this field refers to
		// the same object as rootLayout.
		this.lockScreenLayout = (LinearLayout) inflater.inflate(R.layout.lockscreen, rootLayout, true);
	}

	/**
	 * Only the first caller's context builds the views; later contexts are ignored.
	 */
	public static synchronized LockScreenOverlay getInstance(Context context){
		if(instance == null){
			instance = new LockScreenOverlay(context);
		}
		return instance;
	}

	public synchronized LinearLayout getRootLayout() {
		return rootLayout;
	}

	public synchronized LinearLayout getLockScreenLayout(){
		return lockScreenLayout;
	}
}
