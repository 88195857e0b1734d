package com.pelsavio.tmmssuite.util;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Makes a whole settings row act on its check box.
 */
public class RowCheckToggle {

    private final View row;
    private final CompoundButton checkBox;

    public RowCheckToggle(View row, CompoundButton checkBox) {
        this.row = row;
        this.checkBox = checkBox;
    }

    /** A tap on the row flips the box. */
    public void bindToggle() {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });
    }

    /** A tap on the row flips the box, then runs listener as if the box itself was tapped. */
    public void setRowClickListener(final View.OnClickListener listener) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
                listener.onClick(checkBox);
            }
        });
    }
}
