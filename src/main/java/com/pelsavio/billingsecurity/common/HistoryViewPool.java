/*
 * Keeps one shared pool of inflated history-row LinearLayouts and tracks each one as either handed
 * out or returned. obtainView reuses a returned view when one exists and inflates a new one only
 * when none does. recycleView moves a view back to the returned set, and clear forgets both sets.
 * The public methods synchronize on the single instance, so the two sets always change together.
 */
package com.pelsavio.billingsecurity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelsavio.tmmspersonal.tm.R;

import java.util.HashSet;
import java.util.Iterator;

public class HistoryViewPool {
	private static volatile HistoryViewPool instance;
	private HashSet<LinearLayout> attachedViews;
	private HashSet<LinearLayout> recycledViews;

	private HistoryViewPool() {
		this.attachedViews = new HashSet<LinearLayout>();
		this.recycledViews = new HashSet<LinearLayout>();
	}

	public static HistoryViewPool getInstance() {
		if (HistoryViewPool.instance == null) {
			synchronized (HistoryViewPool.class) {
				if (HistoryViewPool.instance == null) {
					HistoryViewPool.instance = new HistoryViewPool();
				}
			}
		}
		return HistoryViewPool.instance;
	}

	private void markAttached(final LinearLayout linearLayout) {
		this.recycledViews.remove(linearLayout);
		this.attachedViews.add(linearLayout);
	}

	private void markRecycled(final LinearLayout linearLayout) {
		this.attachedViews.remove(linearLayout);
		this.recycledViews.add(linearLayout);
	}

	public synchronized LinearLayout obtainView(final Context context) {
		LinearLayout linearLayout = null;
		if (this.recycledViews.isEmpty()) {
			// With no parent given, the row's root layout params are not applied here; the caller
			// attaches the view to its container.
			linearLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.payguard_history_item, null);
			this.attachedViews.add(linearLayout);
		} else {
			final Iterator<LinearLayout> iterator = this.recycledViews
					.iterator();
			// HashSet order is unspecified, so any one returned view may come back, not the most
			// recently recycled.
			if (iterator.hasNext()) {
				linearLayout = iterator.next();
				this.markAttached(linearLayout);
			}
		}
		return linearLayout;
	}

	/**
	 * Null is ignored. A view that did not come from obtainView is still added to the returned set
	 * and can be handed out later.
	 */
	public synchronized void recycleView(final LinearLayout linearLayout) {
		if (linearLayout != null) {
			this.markRecycled(linearLayout);
		}
	}

	public synchronized void clear() {
		this.attachedViews.clear();
		this.recycledViews.clear();
	}
}
