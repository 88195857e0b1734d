/*
 * Shows detected threats in a RecyclerView, one line of text per VirusAppInfo. Rows are inflated
 * from payguard_result_app_adapter and filled by bindHolder, which builds the message from the
 * threat label. The adapter is the click listener for every row: each bind stores the row position
 * in the view's tag, and onClick passes that tag to the registered OnItemClickListener.
 */
package com.pelsavio.billingsecurity.scan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.model.ThreatLabel;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.VirusAppInfo;

import java.util.ArrayList;

public class VirusAppAdapter extends RecyclerView.Adapter implements View.OnClickListener{
	private Context context;
	/**
	 * The caller's list itself, not a copy; getItemCount and bindHolder read it directly.
	 */
	private ArrayList<VirusAppInfo> items;
	private OnItemClickListener clickListener = null;

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	public VirusAppAdapter(Context context, ArrayList<VirusAppInfo> appItems) {
		this.context = context;
		this.items = appItems;
	}

	public AppViewHolder createHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View contactView = inflater.inflate(R.layout.payguard_result_app_adapter, parent, false);
		AppViewHolder holder = new AppViewHolder(contactView);
		contactView.setOnClickListener(this);
		return holder;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		clickListener = l;
	}

	/**
	 * Type 1 entries are named by app name and all others by file path. Labels are checked as
	 * ransom, fake, PUA, then malware for anything else, so a label matching several kinds gets
	 * the first.
	 */
	public void bindHolder(AppViewHolder viewHolder, int position) {
		VirusAppInfo app = items.get(position);

		String typeString = app.getDetail();
		String name;
		if (app.getType() == 1) {
			name = app.getAppName();
		} else {
			name = app.getFilePath();
		}

		// An empty detail clears the text, so a recycled view does not show the previous row's
		// text.
		if (!TextUtils.isEmpty(typeString)) {
			ThreatLabel label = new ThreatLabel(typeString);
			if (label.isRansom()) {
				viewHolder.scanText.setText(String.format(context.getString(R.string.payguard_app_result_ransomware), name));
			} else if (label.isFake()) {
				viewHolder.scanText.setText(String.format(context.getString(R.string.payguard_app_result_fake), name));
			} else if (label.isPua()) {
				viewHolder.scanText.setText(String.format(context.getString(R.string.payguard_app_result_pua), name));
			} else {
				viewHolder.scanText.setText(String.format(context.getString(R.string.payguard_app_result_malware), name));
			}
		} else {
			viewHolder.scanText.setText("");
		}

		// Set on every bind so a recycled view reports its current position when clicked.
		viewHolder.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindHolder((AppViewHolder)viewHolder, position);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored.
		if (clickListener != null) {
			clickListener.onItemClick(v, (Integer)v.getTag());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createHolder(viewGroup, viewType);
	}

	public static class AppViewHolder extends RecyclerView.ViewHolder {
		public TextView scanText;

		public AppViewHolder(View itemView) {
			super(itemView);
			scanText = (TextView) itemView.findViewById(R.id.tv_app_scan);
		}

	}
}
