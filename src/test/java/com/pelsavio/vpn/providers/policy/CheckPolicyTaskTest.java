package com.pelsavio.vpn.providers.policy;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
}
