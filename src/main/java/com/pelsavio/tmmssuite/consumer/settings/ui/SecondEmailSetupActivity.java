/*
 * Lists the stored secondary email addresses and opens ManualAddEmailAddress to add or edit one.
 * The emails list is shared by reference with EmailListAdapter. refreshEmailList refills it from
 * SecondaryEmailStore.getSortedEmails in onStart and notifies the adapter, so edits show once the
 * editor closes. Placeholder entries appear under a generic label. On the first visit initViews
 * stores one "fake2" placeholder and records that in AppPrefs.
 */
package com.pelsavio.tmmssuite.consumer.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.email.SecondaryEmailStore;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.ArrayList;

public class SecondEmailSetupActivity extends TrackedActivity {
	private ListView emailListView;
	private SecondaryEmailStore emailStore;
	private EmailListAdapter adapter;
	/**
	 * The adapter reads this same instance, so it must be refilled in place and not reassigned, or
	 * the adapter keeps showing the old list.
	 */
	private ArrayList<String> emails = new ArrayList<String>();
	private TextView secondaryEmailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.settings.ui.SecondEmailSetupActivity");
		super.onCreate(savedInstanceState);
		emailStore = new SecondaryEmailStore(getApplicationContext());
		setContentView(R.layout.secondary_email_setup);
		getSupportActionBar().setTitle(R.string.secondary_email_setup);

		initViews();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.settings.ui.SecondEmailSetupActivity");
		super.onResume();
		// Rebuilds the options menu each time the screen comes back to the foreground.
		invalidateOptionsMenu();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.settings.ui.SecondEmailSetupActivity");
		super.onStart();
		// onCreate has already built the adapter, because it runs before onStart, so
		// notifyDataSetChanged has a target.
		refreshEmailList();
	}

	private void refreshEmailList() {
		emails.clear();
		for (String email : emailStore.getSortedEmails()) {
			emails.add(email);
		}
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		adapter = new EmailListAdapter(this, emails);
		emailListView = (ListView) findViewById(R.id.email_list);
		emailListView.setAdapter(adapter);

		NetworkJobManager nMgr = NetworkJobManager.getInstance(this);
		secondaryEmailText = (TextView)findViewById(R.id.secondary_email_content);
		// Shows the signed-in account; otherwise the text keeps its layout value.
		if(nMgr.isLogin()){
			secondaryEmailText.setText(nMgr.getAccount());
		}
		// add the placeholder entry once
		SecondaryEmailStore emailStore = new SecondaryEmailStore(getApplicationContext());
		AppPrefs.init(SecondEmailSetupActivity.this);
		// The flag is set right after the first add, so later visits skip the add even if that
		// placeholder was edited into a real address.
		if(!AppPrefs.isFakeEmailEditState()){
			emailStore.addEmail("fake2");
			AppPrefs.setFakeEmailEditState(true);
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private final class ViewHolder{
		public TextView emailText;
		public Button editButton;
	}

	private class EmailListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> emails;

		public EmailListAdapter(Context context, ArrayList<String> emails) {
			this.context = context;
			this.emails = emails;
		}

		@Override
		public int getCount() {
			return emails.size();
		}

		@Override
		public Object getItem(int position) {
			return emails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the adapter relies on positions only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.secondary_email_add_list_item, null);
				viewHolder.emailText = (TextView) convertView.findViewById(R.id.secondary_email_add_text);
				viewHolder.editButton = (Button) convertView.findViewById(R.id.other_email_edit_msg);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final String email = (String) emails.get(position);
			if(SecondaryEmailStore.isFakeEmail(email)){
				viewHolder.emailText.setText(context.getString(R.string.secondary_email_list_fake_email));
			} else {
				viewHolder.emailText.setText(email);
			}
			// The listener is set again on every bind because rows are recycled. It captures the
			// address at this position and sends it as "email_key", the key ManualAddEmailAddress
			// reads.
			viewHolder.editButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(SecondEmailSetupActivity.this, ManualAddEmailAddress.class);
					it.putExtra("email_key", email);
					startActivity(it);
				}
			});
			return convertView;
		}
	}
}
