package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Preference whose title wraps over several lines instead of being cut, as the settings screen
 * needs for the longer chat-support and log-collection titles.
 */
public class MultiLineTitlePreference extends Preference {
    public MultiLineTitlePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineTitlePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        if (textView != null) {
            textView.setSingleLine(false);
            textView.setEllipsize(null);
        }
    }
}
