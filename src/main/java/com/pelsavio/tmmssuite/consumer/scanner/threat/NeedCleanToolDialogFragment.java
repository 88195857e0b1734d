/*
 * Dialog that tells the user a clean tool is needed, with a "do not show again" checkbox and one
 * OK button. The fragment is both the button listener and the checkbox listener. The checkbox
 * writes its preference on every toggle, and OK just dismisses the dialog.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.AppPreferences;
import com.pelsavio.uicomponent.AlertDialog2.AlertDialogBuilder;

public class NeedCleanToolDialogFragment extends DialogFragmentBase implements
        DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener { 	
   
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean  isChecked) {
        switch (buttonView.getId()) {
        case R.id.cb_not_show_again:
            // The preference is written on every change, so unchecking stores false, and the value
            // is kept even if the dialog is closed another way.
            AppPreferences.getInstance().put(AppPreferences.notShowCleanToolDialogAgain, Boolean.valueOf(isChecked));
            break;
        default:
            break;
        }    
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is handled, because it is the only button the builder adds.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
        	dismiss();
            break;
        default:
            break;
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated without a parent because the dialog builder attaches it.
        View v = inflater.inflate(R.layout.frag_need_clean_tool_dialog, null);
        CheckBox cbNotShowAgain = (CheckBox) v.findViewById(R.id.cb_not_show_again);
        cbNotShowAgain.setOnCheckedChangeListener(this);
        builder.setView(v).
        	setPositiveButton(R.string.need_clean_tool_dialog_fragment_button_ok, this);
        return builder.create();
    }
}
