/*
 * An EditText that, when an autofill service offers a value, puts a fixed warning message in the
 * field instead of that value. The constructors only pass through, so XML attributes and styles
 * behave as for EditText.
 */
package com.pelsavio.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.autofill.AutofillValue;
import android.widget.EditText;

public class EditTextDisableAutofill extends EditText {

    public EditTextDisableAutofill(Context context) {
        super(context);
    }

    public EditTextDisableAutofill(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDisableAutofill(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextDisableAutofill(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void autofill(AutofillValue value) {
        // The offered value is ignored entirely, and the field ends up holding this text rather
        // than staying empty.
        setText("you can not use autofill in this edittext!");
    }
}
