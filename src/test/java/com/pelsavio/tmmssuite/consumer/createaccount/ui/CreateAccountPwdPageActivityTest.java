package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Create account, second page: the password's strength (zxcvbn) is shown while it is typed, an
 * empty password is refused, and the back end's refusal of the account reaches the user.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountPwdPageActivityTest {

    private static CreateAccountPwdPageActivity openPage() {
        AccountInfo info = new AccountInfo();
        info.setEmail("someone@example.com");
        return Robolectric.buildActivity(CreateAccountPwdPageActivity.class,
                new Intent().putExtra("account_info", info)).setup().get();
    }

    @Test
    public void passwordStrengthIsShownWhileTypingAndEmptyIsRefused() {
        CreateAccountPwdPageActivity page = openPage();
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

    @Test
    public void aRefusedAccountShowsTheServerErrorWithItsCode() {
        CreateAccountPwdPageActivity page = openPage();
        JobResult<Integer> refusal = new JobResult<Integer>();
        refusal.result = 95000505;
        NetworkCommunicationService.sendBroadCastJobResult(refusal,
                "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.erro", page);
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
        assertTrue(message.getText().toString().endsWith("(Error code: 95000505)"));
    }
}
