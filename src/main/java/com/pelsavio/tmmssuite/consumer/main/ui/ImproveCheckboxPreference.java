/*
 * A checkbox preference whose title wraps over several lines and whose summary can hold clickable
 * links. Its checkbox uses a custom drawable sized to the btn_checkbox_uncheck bitmap. Checkbox
 * clicks are handled here and change the value only when a change listener is set.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

public class ImproveCheckboxPreference extends CheckBoxPreference {
	public ImproveCheckboxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImproveCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int summaryResId = -1;
	private CharSequence summaryText = null;

	public void setSummaryText(CharSequence sText) {
		// Kept so onBindView can reapply it to the summary view after the base binding.
		summaryText = sText;
		super.setSummary(summaryText);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView textView = (TextView) view.findViewById(android.R.id.title);
		// Turning off single-line mode and ellipsizing lets long titles wrap instead of being cut
		// off.
		textView.setSingleLine(false);
		textView.setEllipsize(null);

		textView = (TextView) view.findViewById(android.R.id.summary);
		if (summaryResId > 0) {
			textView.setText(summaryResId);
		}
		if (summaryText != null) {
			textView.setText(summaryText);
		}

		// LinkMovementMethod makes link spans in the summary respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setClickable(true);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// for url in textview
			}
		});

		try {
			CheckBox checkbox = (CheckBox) view.findViewById(android.R.id.checkbox);
			checkbox.setButtonDrawable(R.drawable.cb_common);
			checkbox.setClickable(true);
			checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener the click leaves the stored value alone. With one, the
					// value flips first and the listener then receives the new state, with its
					// return value ignored.
					OnPreferenceChangeListener changeListener = getOnPreferenceChangeListener();
					if (null != changeListener) {
						boolean isChecked = !isChecked();
						setChecked(isChecked);
						changeListener.onPreferenceChange(ImproveCheckboxPreference.this, isChecked);
					}
				}
			});

			BitmapDrawable bd = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.btn_checkbox_uncheck);
			int height = bd.getBitmap().getHeight();
			int width = bd.getBitmap().getWidth();
			// Sizes the checkbox to the bitmap's pixels. Any failure here, such as a drawable that
			// is not a BitmapDrawable, is only printed.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			checkbox.setLayoutParams(layoutParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
