/*
 * Forwards history changes from the shared PayGuardDataLayer to a history fragment. Updates arrive
 * only after register sets this presenter as the data layer's listener. Each list goes to
 * showHistory unchanged.
 */
package com.pelsavio.billingsecurity.monitor;

import com.pelsavio.billingsecurity.common.PayGuardDataLayer;
import com.pelsavio.billingsecurity.scan.AlertRecord;
import com.pelsavio.billingsecurity.ui.PayGuardHistoryFragment;

import java.util.ArrayList;

public class PayGuardHistoryPresenter implements PayGuardDataLayer.HistoryListener {
	private PayGuardHistoryFragment fragment;
	private PayGuardDataLayer manager;

	public PayGuardHistoryPresenter(PayGuardHistoryFragment fragment) {
		this.fragment = fragment;
		manager = PayGuardDataLayer.getInstance();
	}

	public void register() {
		manager.setHistoryListener(this);
	}

	@Override
	public void onHistoryChanged(ArrayList<AlertRecord> history) {
		fragment.showHistory(history);
	}
}
