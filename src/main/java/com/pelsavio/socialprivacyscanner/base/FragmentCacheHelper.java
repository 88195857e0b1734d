package com.pelsavio.socialprivacyscanner.base;

import android.support.v4.app.FragmentManager;

import com.pelsavio.tmmspersonal.tm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

/**
 * To manage the fragments by type of network and identification; simulate the
 * function of stack.
 * Types: 0 - fragment of facebook; 1 - fragment of twitter;
 * FRAGMENT_TAGS is indexed by the identification constants.
 */
public class FragmentCacheHelper {
	public static final int FACEBOOK_LOGIN = 0;
	public static final int FACEBOOK_WEBVIEW = 1;
	public static final int FACEBOOK_PROGRESS = 2;
	public static final int FACEBOOK_RESULT = 3;
	public static final int TWITTER_LOGIN = 4;
	public static final int TWITTER_WEBVIEW = 5;
	public static final int TWITTER_PROGRESS = 6;
	public static final int TWITTER_RESULT = 7;

	public static final String[] FRAGMENT_TAGS = { "facebook_login", "facebook_webview", "facebook_progress", "facebook_result",
			"twitter_login", "twitter_webview", "twitter_progress", "twitter_result" };

	/**
	 * Indexed by type: 0 holds the facebook cache, 1 the twitter cache. LinkedHashMap keeps
	 * insertion order, so the last entry acts as the top of the stack.
	 */
	private ArrayList<LinkedHashMap<Integer, BaseFragment>> mFragmentCache = new ArrayList<LinkedHashMap<Integer, BaseFragment>>();
	private LinkedHashMap<Integer, BaseFragment> mFacebookCache = new LinkedHashMap<Integer, BaseFragment>();
	private LinkedHashMap<Integer, BaseFragment> mTwitterCache = new LinkedHashMap<Integer, BaseFragment>();

	private FragmentCacheHelper() {
		mFragmentCache.add(mFacebookCache);
		mFragmentCache.add(mTwitterCache);
	}

	/**
	 * After going back to the login page, mark the last cached fragment as the current one
	 * @param cache
	 */
	private void changeStateBackToLogin(LinkedHashMap<Integer, BaseFragment> cache) {
		Set<Entry<Integer, BaseFragment>> entrySet = cache.entrySet();
		BaseFragment curFragment = null;
		for (Entry<Integer, BaseFragment> entry : entrySet) {
			curFragment = entry.getValue();
			curFragment.setInFront(false);
		}
		if (curFragment != null) {
			curFragment.setInFront(true);
		}
	}

	/**
	 * Before adding one fragment, mark all cached fragments as not current
	 * @param cache
	 */
	private void changeStateByAdd(LinkedHashMap<Integer, BaseFragment> cache) {
		BaseFragment curFragment = null;
		Set<Entry<Integer, BaseFragment>> entrySet = cache.entrySet();
		for (Entry<Integer, BaseFragment> entry : entrySet) {
			curFragment = entry.getValue();
			curFragment.setInFront(false);
		}
	}

	/**
	 * If remove one fragment, the last added one will be current fragment
	 * @param cache
	 * @param curFragment
	 */
	private void changeStateByRemove(LinkedHashMap<Integer, BaseFragment> cache, BaseFragment curFragment) {
		if (curFragment.isInFront()) {
			Set<Entry<Integer, BaseFragment>> entrySet = cache.entrySet();
			BaseFragment lastFragment = null;
			for (Entry<Integer, BaseFragment> entry : entrySet) {
				lastFragment = entry.getValue();
			}
			if (lastFragment != null) {
				lastFragment.setInFront(true);
			}
		}
	}

	public static FragmentCacheHelper getInstance() {
		return FragmentCacheHelperHolder.INSTANCE;
	}

	/**
	 * Delegates to the first fragment found in front, so at most one should have inFront set.
	 */
	private boolean processBackAction(HashMap<Integer, BaseFragment> cache) {
		Set<Entry<Integer, BaseFragment>> entrySet = cache.entrySet();
		for (Entry<Integer, BaseFragment> entry : entrySet) {
			BaseFragment baseFragment = entry.getValue();
			if (baseFragment.isInFront()) {
				return baseFragment.onBackPressed();
			}
		}
		return false;
	}

	/**
	 * Remove the elements whose identification is greater than fragmentSequence
	 * @param cache
	 * @param fragmentSequence
	 */

	private void removeElements(HashMap<Integer, BaseFragment> cache, int fragmentSequence) {
		Set<Entry<Integer, BaseFragment>> entrySet = cache.entrySet();
		Iterator<Entry<Integer, BaseFragment>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Entry<Integer, BaseFragment> entry = iterator.next();
			if (entry.getKey() > fragmentSequence) {
				iterator.remove();
			}
		}
	}

	/**
	 * Add fragment
	 * @param fragmentManager
	 * @param fragment
	 * @param type
	 * @param identification
	 */
	public void addFragment(FragmentManager fragmentManager, BaseFragment fragment, int type, int identification) {
		if (fragmentManager == null || fragment == null) {
			return;
		}
		switch (type) {
			case 0:
				fragmentManager.beginTransaction().add(R.id.fl_shell, fragment).addToBackStack(FRAGMENT_TAGS[identification]).commitAllowingStateLoss();
				// Order matters: all old entries are cleared before the new fragment is marked
				// front and stored, so it ends up the only front one.
				changeStateByAdd(mFacebookCache);
				fragment.setInFront(true);
				mFacebookCache.put(identification, fragment);
				break;
			case 1:
				fragmentManager.beginTransaction().add(R.id.fl_shell, fragment).addToBackStack(FRAGMENT_TAGS[identification]).commitAllowingStateLoss();
				changeStateByAdd(mTwitterCache);
				fragment.setInFront(true);
				mTwitterCache.put(identification, fragment);
				break;
		}
	}

	/**
	 * Return to login page.
	 *
	 * @param fragmentManager
	 * @param type
	 * @param identification
	 */
	public void backToLogin(FragmentManager fragmentManager, int type, int identification) {
		if (fragmentManager == null) {
			return;
		}
		fragmentManager.popBackStackImmediate(FRAGMENT_TAGS[identification], 0);

		switch (type) {
			case 0:
				removeElements(mFacebookCache, FACEBOOK_LOGIN);
				changeStateBackToLogin(mFacebookCache);
				break;
			case 1:
				removeElements(mTwitterCache, TWITTER_LOGIN);
				changeStateBackToLogin(mTwitterCache);
				break;
		}
	}

	/**
	 * The null checks never fire, since both maps are created at field initialization.
	 */
	public void clear() {
		if (mFacebookCache != null) {
			mFacebookCache.clear();
		}
		if (mTwitterCache != null) {
			mTwitterCache.clear();
		}
	}

	public boolean containFragment(int type, int identification) {
		boolean contain = false;
		switch (type) {
			case 0:
				contain = mFacebookCache.containsKey(identification);
				break;
			case 1:
				contain = mTwitterCache.containsKey(identification);
				break;
		}
		return contain;
	}

	/**
	 * Get The fragment of the type and the identification from cache
	 *
	 * @param type           the type of the operation web to control
	 * @param identification the identification of UI
	 * @return the cached fragment, or null
	 */
	public BaseFragment getFragmentByType(int type, int identification) {
		BaseFragment fragment = null;
		switch (type) {
			case 0:
				fragment = mFacebookCache.get(identification);
				break;
			case 1:
				fragment = mTwitterCache.get(identification);
				break;
		}
		return fragment;
	}

	/**
	 * Handle the scenario when click back key
	 *
	 * @param type the operations type to control
	 * @return the result of the current fragment's onBackPressed, or false if none is current
	 */
	public boolean onBackPressed(int type) {
		boolean isShowUI = false;
		switch (type) {
			case 0:
				isShowUI = processBackAction(mFacebookCache);
				break;
			case 1:
				isShowUI = processBackAction(mTwitterCache);
				break;
		}
		return isShowUI;
	}

	/**
	 * The removal is itself put on the back stack, so pressing back can re-add the fragment. The
	 * map entry is removed before changeStateByRemove so the removed fragment cannot be picked as
	 * the new front.
	 */
	public void removeFragment(FragmentManager fragmentManager, BaseFragment fragment, int type, int identification) {
		if (fragmentManager == null || fragment == null) {
			return;
		}
		switch (type) {
			case 0:
				fragmentManager.beginTransaction().remove(fragment).addToBackStack(FRAGMENT_TAGS[identification]).commitAllowingStateLoss();
				mFacebookCache.remove(identification);
				changeStateByRemove(mFacebookCache, fragment);
				break;
			case 1:
				fragmentManager.beginTransaction().remove(fragment).addToBackStack(FRAGMENT_TAGS[identification]).commitAllowingStateLoss();
				mTwitterCache.remove(identification);
				changeStateByRemove(mTwitterCache, fragment);
				break;
		}
	}

	/**
	 * Holder class defers creating the singleton until getInstance first loads it.
	 */
	private static class FragmentCacheHelperHolder {
		private static FragmentCacheHelper INSTANCE = new FragmentCacheHelper();
	}
}
