package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.service.JobResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Create account, first page: the back end's refusal of the address check reaches the user. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountBaseInfoPageActivityTest {

    @Test
    public void aRefusedAddressCheckShowsTheServerErrorWithItsCode() {
        CreateAccountBaseInfoPageActivity page =
                Robolectric.buildActivity(CreateAccountBaseInfoPageActivity.class).setup().get();
        JobResult<Integer> refusal = new JobResult<Integer>();
        refusal.result = 95000505;
        LocalBroadcastManager.getInstance(page).sendBroadcast(
                new Intent("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.erro")
                        .addCategory(page.getPackageName()).putExtra("job_result", refusal));
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
        assertTrue(message.getText().toString().endsWith("(Error code: 95000505)"));
    }
}
