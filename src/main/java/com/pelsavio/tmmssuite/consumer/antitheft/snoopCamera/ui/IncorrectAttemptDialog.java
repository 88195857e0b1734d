/*
 * Lets the user choose 3, 5 or 7 incorrect attempts and saves the choice through AppPrefs. Each
 * choice is a row with its own radio button and label. setupViews styles the labels, loads the
 * stored value into selectedAttempts and wires the clicks, so onCreate must run it before onResume
 * touches the radio fields. Clicking a row or its radio changes only the radios and
 * selectedAttempts. Save writes selectedAttempts to AppPrefs, while Cancel closes without writing,
 * and onResume checks the radio matching the stored value.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;

public class IncorrectAttemptDialog extends Activity {
    private Button saveButton = null;
    private Button cancelButton = null;
    private RadioButton attemptRadioOne;
    private RadioButton attemptRadioTwo;
    private RadioButton attemptRadioThree;
    private RelativeLayout attemptLayoutOne;
    private RelativeLayout attemptLayoutTwo;
    private RelativeLayout attemptLayoutThree;
    private TextView attemptTextOne;
    private TextView attemptTextTwo;
    private TextView attemptTextThree;
    /**
     * Holds the string "3", "5" or "7" once a row is clicked. Until then it holds the stored
     * value, so Save with no click rewrites that value unchanged.
     */
    private String selectedAttempts = null;
    
    private void setupViews() {
        attemptLayoutOne = (RelativeLayout) findViewById(R.id.rl_attempts_1);
        attemptLayoutTwo = (RelativeLayout) findViewById(R.id.rl_attempts_2);
        attemptLayoutThree = (RelativeLayout) findViewById(R.id.rl_attempts_3);
        attemptRadioOne = (RadioButton) findViewById(R.id.radio_selected_1);
        attemptRadioTwo = (RadioButton) findViewById(R.id.radio_selected_2);
        attemptRadioThree = (RadioButton) findViewById(R.id.radio_selected_3);
        attemptTextOne = (TextView) findViewById(R.id.tv_attempts_1);
        attemptTextTwo = (TextView) findViewById(R.id.tv_attempts_2);
        attemptTextThree = (TextView) findViewById(R.id.tv_attempts_3);
        saveButton = (Button) findViewById(R.id.btn_save);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        
        // Each label is the same format string filled with its own count, and its digits are then
        // coloured and bolded.
        highlightDigits(this, String.format(getResources().getString(R.string.snoop_camera_attempts), "3"), attemptTextOne);
        highlightDigits(this, String.format(getResources().getString(R.string.snoop_camera_attempts), "5"), attemptTextTwo);
        highlightDigits(this, String.format(getResources().getString(R.string.snoop_camera_attempts), "7"), attemptTextThree);
        
        selectedAttempts = AppPrefs.getSnoopCameraIncorrectAttempts();
        
        // Each row and radio listener checks its own radio, clears the other two by hand, and then
        // sets the matching count.
        attemptLayoutOne.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attemptRadioOne.setChecked(true);
				attemptRadioTwo.setChecked(false);
				attemptRadioThree.setChecked(false);
				selectedAttempts = "3";
			}
		});
        
        attemptLayoutTwo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attemptRadioTwo.setChecked(true);
				attemptRadioOne.setChecked(false);
				attemptRadioThree.setChecked(false);
				selectedAttempts = "5";
			}
		});
        
        attemptLayoutThree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attemptRadioThree.setChecked(true);
				attemptRadioOne.setChecked(false);
				attemptRadioTwo.setChecked(false);
				selectedAttempts = "7";
			}
		});
        
        // The radios repeat the row listeners, so tapping the radio itself gives the same result
        // as tapping elsewhere in the row.
        attemptRadioOne.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attemptRadioOne.setChecked(true);
				attemptRadioTwo.setChecked(false);
				attemptRadioThree.setChecked(false);
				selectedAttempts = "3";
			}
		});
        
        attemptRadioTwo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attemptRadioTwo.setChecked(true);
				attemptRadioOne.setChecked(false);
				attemptRadioThree.setChecked(false);
				selectedAttempts = "5";
			}
		});
        
        attemptRadioThree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attemptRadioThree.setChecked(true);
				attemptRadioOne.setChecked(false);
				attemptRadioTwo.setChecked(false);
				selectedAttempts = "7";
			}
		});
        
        saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes selectedAttempts as it stands, whether or not the user changed anything.
				AppPrefs.setSnoopCameraIncorrectAttempts(selectedAttempts);
				finish();
			}
		});
        
        cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing here leaves the stored count as it was.
				finish();
			}
		});
    }
    
    // Colours and bolds the text from its first digit over as many characters as it has digits.
    public static void highlightDigits(Context context , String originalText, TextView view) {
        // Both indices start at 0, so text with no digits styles just its first character. Empty
        // text makes setSpan throw IndexOutOfBoundsException, because the span end of 1 exceeds
        // the length.
        int highLightStartIndex = 0;
        int highLightEndIndex = 0;
        boolean isFirstDigitsFound = true;

        // Only the first digit fixes the start, and every later digit, adjacent or not, moves the
        // end one place. For "Wrong 10 times", start and end become 6, the 0 moves the end to 7,
        // and lastIndex 8 covers "10".
        for (int i = 0; i < originalText.length(); i++) {
            
            if (Character.isDigit(originalText.charAt(i)) && isFirstDigitsFound) {
                highLightStartIndex = i;
                highLightEndIndex = i;
                isFirstDigitsFound = false;
                
            } else if (Character.isDigit(originalText.charAt(i))) {
                highLightEndIndex++;
            }
        }
        // The span end is exclusive, so it sits one past the last counted digit.
        int lastIndex = highLightEndIndex + 1;

        SpannableString spanText = new SpannableString(originalText);
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.charcoal)), 
                    highLightStartIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), highLightStartIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanText);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.IncorrectAttemptDialog");
        // The no-title request must come before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snoop_camera_incorrect_attempts);
        setupViews();

    }

	@Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.IncorrectAttemptDialog");
        super.onResume();
        // Any stored value other than "3" or "5" reaches the last branch and checks the 7-attempt
        // radio.
        if(AppPrefs.getSnoopCameraIncorrectAttempts().equals("3")) {
        	attemptRadioOne.setChecked(true);
        } else if (AppPrefs.getSnoopCameraIncorrectAttempts().equals("5")) {
        	attemptRadioTwo.setChecked(true);
        } else {
        	attemptRadioThree.setChecked(true);
        }
        
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.IncorrectAttemptDialog");
        super.onStart();
    }
}
