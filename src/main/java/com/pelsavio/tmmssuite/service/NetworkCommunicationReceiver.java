package com.pelsavio.tmmssuite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the job retry alarm and the network-recovery broadcast and hands them to
 * NetworkCommunicationService, which runs the waiting jobs.
 */
public class NetworkCommunicationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkCommunicationService.runIntentInService(context.getApplicationContext(), new Intent(intent));
	}
}
