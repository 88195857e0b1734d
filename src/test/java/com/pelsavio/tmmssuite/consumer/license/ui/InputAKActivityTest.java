package com.pelsavio.tmmssuite.consumer.license.ui;

import static org.junit.Assert.assertEquals;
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

/**
 * Activation by code: an incomplete code is refused on the screen, and the back end's refusal of
 * a code is shown as its message.
 */
@RunWith(RobolectricTestRunner.class)
public class InputAKActivityTest {

    @Test
    public void incompleteCodeIsRefusedAndTheBackEndsRefusalIsShown() {
        InputAKActivity screen = Robolectric.buildActivity(InputAKActivity.class).setup().get();
        TextView error = (TextView) screen.findViewById(R.id.ak_error_msg);

        screen.findViewById(R.id.btn_enter_ak_ok).performClick();
        assertEquals(screen.getString(R.string.enter_ak_err_msg_empty), error.getText().toString());

        JobResult<Integer> refusal = new JobResult<Integer>();
        refusal.result = 95000613;
        LocalBroadcastManager.getInstance(screen).sendBroadcast(
                new Intent("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro")
                        .addCategory(screen.getPackageName()).putExtra("job_result", refusal));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.enter_ak_err_msg_used), error.getText().toString());
    }
}
