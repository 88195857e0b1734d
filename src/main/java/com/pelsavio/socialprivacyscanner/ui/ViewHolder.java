/*
 * Holds the views of one option row and binds them for a PrivateOptionAdapter, reading the
 * adapter's item, context and selectedId directly. A click anywhere on the row is forwarded to the
 * radio button. The radio button's listener stores the row position in the adapter and refreshes
 * the list, so after the refresh only the clicked row is checked.
 */
package com.pelsavio.socialprivacyscanner.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

class ViewHolder {
    final PrivateOptionAdapter adapter;
    TextView titleTextView;
    TextView riskTextView;
    RadioButton selectorCheckBox;

    public ViewHolder(final PrivateOptionAdapter adapter, View view) {
        this.adapter = adapter;

        titleTextView = (TextView) view.findViewById(R.id.tv_title);
        riskTextView = (TextView) view.findViewById(R.id.tv_risk);
        selectorCheckBox = (RadioButton) view.findViewById(R.id.cb_selector);
        view.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                selectorCheckBox.performClick();
            }
        });
    }

    /**
     * Switch-style items take their titles from array_switch_setting by position, so that array
     * needs at least as many entries as getCount.
     */
    public void initialize(String title, final int position) {
        if (adapter.item.getPossibleValueMap().values().contains("null")) {
            //for switch item visible or not
            String[] arrVisible = adapter.mContext.getResources().getStringArray(R.array.array_switch_setting);
            titleTextView.setText(arrVisible[position]);
        } else {
            titleTextView.setText(title);
        }
        // Cleared first because a recycled view may still show the previous row's risk text.
        riskTextView.setText("");
        // The risk set holds positions as strings, so "1" marks the second row.
        if(adapter.item.getRiskSet().contains(String.valueOf(position))) {
            riskTextView.setText(adapter.mContext.getString(R.string.privacy_group_filter_risk_message));
        }
        // Replaced on every bind so the listener captures this row's position, not the one from
        // when the view was created.
        selectorCheckBox.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                adapter.selectedId = position;
                adapter.notifyDataSetChanged();
            }
        });
        selectorCheckBox.setChecked((adapter.selectedId == position));
    }
}
