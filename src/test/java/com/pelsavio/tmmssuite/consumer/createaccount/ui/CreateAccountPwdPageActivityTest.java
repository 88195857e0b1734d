package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Create account, second page: the password's strength (zxcvbn) is shown while it is typed, and
 * an empty password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountPwdPageActivityTest {

    @Test
    public void passwordStrengthIsShownWhileTypingAndEmptyIsRefused() {
        AccountInfo info = new AccountInfo();
        info.setEmail("someone@example.com");
        CreateAccountPwdPageActivity page = Robolectric.buildActivity(CreateAccountPwdPageActivity.class,
                new Intent().putExtra("account_info", info)).setup().get();
        EditText pwd = (EditText) page.findViewById(R.id.et_pwd);
        TextView hint = (TextView) page.findViewById(R.id.tv_pwd_error_msg);
        pwd.requestFocus();

        pwd.setText("abc12");
        assertEquals(page.getString(R.string.pwd_remainder_short), hint.getText().toString());
        pwd.setText("password");
        assertEquals(page.getString(R.string.pwd_remainder_weak), hint.getText().toString());
        pwd.setText("Tq8#vLz!pW2@rXe9");
        assertEquals(page.getString(R.string.pwd_remainder_strong), hint.getText().toString());

        pwd.setText("");
        page.findViewById(R.id.btn_create_account).performClick();
        assertEquals(page.getString(R.string.input_empty), hint.getText().toString());
    }
}
