/*
 * Shows three rows in a RecyclerView, identified by the integers 0, 1 and 2: block list, approved
 * list and history. The list is masked when Content Shield is inactive. Binding rows 0 and 1 reads
 * the current list sizes from the tables and caches them. refreshStatus runs on resume and on an
 * EV_STATUS_CHANGED event from EventBus, and compares the active state and the list sizes with the
 * cached values to decide whether to rebind all rows or single rows. The fragment is retained and
 * stays registered with EventBus from onCreate to onDestroy.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpBWListActivity;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpHistoryActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.WtpBlackTable;
import com.pelsavio.tmmssuite.wtp.dao.WtpWhiteTable;
import com.pelsavio.uicomponent.ItemViewHolder;
import com.pelsavio.uicomponent.RecyclerItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OptionFragment extends Fragment {
	private static final String TAG = LogTags.makeTag(OptionFragment.class);
	/**
	 * Counts cached the last time rows 0 and 1 were bound. refreshStatus compares fresh table
	 * counts against them.
	 */
	private int blackListCount = 0;
	private int whiteListCount = 0;

	private RecyclerItemAdapter adapter;
	private List<Integer> items = new ArrayList<>();
	private RecyclerView recyclerView;
	/**
	 * Last known active state. It starts false, so the first refresh on a device where the feature
	 * is active rebinds every row.
	 */
	private boolean contentShieldEnabled = false;

	/**
	 * The type goes into wtp_list_type: row 0 opens list type 1 and row 1 opens type 2.
	 * wtp_func_type is always 1 from this fragment.
	 */
	private void startListActivity(int type) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(getActivity(), WtpBWListActivity.class);
		bundle.putInt("wtp_list_type", type);
		bundle.putInt("wtp_func_type", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void refreshStatus() {
		Logger.warn(TAG, "onStatusChanged");
		// If the active state has flipped, every row is rebound so the enabled state updates.
		// Otherwise only rows whose entry count changed are rebound, and bindItem then refreshes
		// the cached counts. Example: the block list is cached as 3 but the table now holds 4, so
		// only row 0 is rebound.
		if (ContentShield.isContentShieldActive() != contentShieldEnabled) {
			Logger.error(TAG, "onStatusChanged, really changed");
			contentShieldEnabled = ContentShield.isContentShieldActive();
			adapter.notifyDataSetChanged();
		} else {
			WtpBlackTable bTable = new WtpBlackTable(getActivity());
			int tmpCount = bTable.countEntries();
			if (tmpCount != blackListCount) {
				adapter.notifyItemChanged(0);
			}
			WtpWhiteTable wTable = new WtpWhiteTable(getActivity());
			tmpCount = wTable.countEntries();
			if (tmpCount != whiteListCount) {
				adapter.notifyItemChanged(1);
			}
		}
		// setForeground exists only from API 23, so older devices get no mask.
		if (Build.VERSION.SDK_INT >= 23) {
			recyclerView.setForeground(contentShieldEnabled ? null
					: getResources().getDrawable(
					R.drawable.img_disable_mask));
		}
	}

	/**
	 * The enabled state is read live here, not taken from contentShieldEnabled. The description
	 * line is hidden only for the history row.
	 */
	public void bindItem(ItemViewHolder holder, final Integer type) {
		holder.setEnabled(R.id.ly_item_body,
				ContentShield.isContentShieldActive());
		holder.setVisibility(R.id.tv_desc, type == 2 ? View.GONE:View.VISIBLE);
		holder.setOnClickListener(R.id.ly_item_body, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
					case 0:
						startListActivity(1);
						break;
					case 1:
						startListActivity(2);
						break;
					case 2:
						Intent intent = new Intent();
						intent.setClass(getActivity(), WtpHistoryActivity.class);
						intent.putExtra("WtpHistoryType", 0);
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		});
		// Binding rows 0 and 1 also refreshes the cached counts that refreshStatus compares
		// against.
		switch (type) {
			case 0:
				final WtpBlackTable bTable = new WtpBlackTable(getActivity());
				blackListCount = bTable.countEntries();
				holder.setTextRes(R.id.tv_title, R.string.black_list);
				holder.setText(
						R.id.tv_desc,
						String.format(getString(R.string.wtp_block_list_count),
								"" + blackListCount));
				break;
			case 1:
				final WtpWhiteTable wTable = new WtpWhiteTable(getActivity());
				whiteListCount = wTable.countEntries();
				holder.setTextRes(R.id.tv_title, R.string.white_list);
				holder.setText(
						R.id.tv_desc,
						String.format(
								getString(R.string.wtp_approved_list_count),
								"" + whiteListCount));
				break;
			case 2:
				holder.setTextRes(R.id.tv_title, R.string.log);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.debug(TAG, "onActivityCreated");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the fragment is retained, onCreate runs once per fragment instance. This
		// registration is then matched once by the unregister in onDestroy.
		setRetainInstance(true);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.wtp_tab_fragment, container,
				false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.id_child_scroll);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// the fragment is retained, so the view may be created again with the same list
		items.clear();
		items.add(0);
		items.add(1);
		items.add(2);
		// A new adapter is created each time the view is created, and every row is delegated to
		// bindItem.
		adapter = new RecyclerItemAdapter<Integer>(getActivity(), R.layout.wtp_option_item, items) {
			@Override
			public void convert(ItemViewHolder holder, Integer item, List<Object> payloads) {
				OptionFragment.this.bindItem(holder, item);
			}
		};
		recyclerView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(WtpEvent event) {
		// Events with other names are ignored. Delivery is on the main thread, which refreshStatus
		// needs because it updates views.
		if (event.getName().equals("EV_STATUS_CHANGED")) {
			refreshStatus();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, which picks up list edits made in the activities opened from this
		// fragment.
		refreshStatus();
	}
}
