package com.pelsavio.vpn.providers.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckPolicyTaskTest {

    @Test
    public void parsedListIsSavedAndAnEmptyResultKeepsIt() {
        Context context = RuntimeEnvironment.getApplication();
        CheckPolicyTask task = new CheckPolicyTask(context);
        task.initPolicyReceiver();

        task.whitelistResult = "{\"Domain\": {\"Web\": {\"example.com\": { \"action\": \"proxy\" }}}}";
        task.parseResultAndUpdatePolicy();
        task.whitelistResult = "{\"Domain\": {}}";
        task.parseResultAndUpdatePolicy();

        assertEquals("example.com", PolicyPersistanceHelper.getInstance(context).getPolicy().get(0).getItem());
    }

    @Test
    public void failedRequestStillSchedulesTheNextCheck() {
        CheckPolicyTask task = new CheckPolicyTask(RuntimeEnvironment.getApplication());
        task.handler = new Handler(Looper.getMainLooper());
        CheckPolicyTask.HttpAsyncTask request = task.new HttpAsyncTask();
        request.setURL("http://127.0.0.1:1/android.json"); // nothing listens there

        request.doInBackground();

        assertTrue(task.handler.hasMessages(CheckPolicyTask.CONTINUE_CHECK));
    }
}
