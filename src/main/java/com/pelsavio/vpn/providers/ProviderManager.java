/*
 * Lazily created singleton that keeps an ordered list of providers, holding at most one instance
 * of each concrete class. Callers add providers first, then init passes a Context to each in
 * insertion order, and deinit tears each down in the same order. getProvider looks a provider up
 * by its exact runtime class.
 */
package com.pelsavio.vpn.providers;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class ProviderManager {

	public ArrayList providers = new ArrayList();
	static private ProviderManager pm;
	private static final String TAG = "ProviderManager";
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ProviderManager getInstance() {
		if (pm == null) {
			pm = new ProviderManager();
		}

		return pm;
	}

	protected ProviderManager() {

	}

	/**
	 * A second provider of an already listed class is silently dropped and the first one is kept.
	 */
	public void addProvider(IProvider provider) {
		boolean b = isExistProvider(provider);
		if (!b) {
			providers.add(provider);
		}
	}

	public void deinit() {
		for (Iterator i = providers.iterator(); i.hasNext();) {
			IProvider p = (IProvider) i.next();
			p.deinitialize();
		}
	}

	/**
	 * Matches on the exact runtime class, so a subclass or interface type never matches; no match
	 * throws ClassNotFoundException.
	 */
	public Object getProvider(Class<?> classtype) throws ClassNotFoundException {
		Log.d(TAG, "current providers : " + providers.size());
		for (Iterator i = providers.iterator(); i.hasNext();) {
			IProvider p = (IProvider) i.next();
			if (p.getClass().equals(classtype)) {
				return p;
			}
		}
		throw new ClassNotFoundException();
	}

	/**
	 * Returns the field itself, so changes the caller makes affect the manager's list.
	 */
	public ArrayList getProviders() {
		return providers;
	}

	public void init(Context context) {
		for (Iterator i = providers.iterator(); i.hasNext();) {
			IProvider p = (IProvider) i.next();
			p.initialize(context);
		}
	}

	public boolean isExistProvider(IProvider provider) {
		boolean b = false;
		for (Iterator i = providers.iterator(); i.hasNext();) {
			IProvider p = (IProvider) i.next();
			if (p.getClass().equals(provider.getClass())) {
				b = true;
				break;
			}
		}

		return b;
	}
}
