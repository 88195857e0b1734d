/*
 * Base fragment with a front-most flag that FragmentCacheHelper sets as fragments are added or
 * removed; its back handler returns false unless a subclass overrides it.
 */
package com.pelsavio.socialprivacyscanner.base;

import android.support.v4.app.Fragment;

import com.pelsavio.socialprivacyscanner.inter.BackListener;

public class BaseFragment extends Fragment implements BackListener {
	private boolean inFront = false;

	public boolean isInFront() {
		return inFront;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public void setInFront(boolean inFront) {
		this.inFront = inFront;
	}

}
