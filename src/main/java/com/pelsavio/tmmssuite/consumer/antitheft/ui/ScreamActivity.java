/*
 * Plays a looping scream at full media volume as soon as the activity is created, and puts the
 * sound settings back when it is destroyed. playScream saves the ringer mode and music volume, and
 * onDestroy restores them under the same condition. Playback ends through finish() after 60
 * seconds, on a local tmms.action.SCREAM_STOP broadcast, on a click on the ll_scream view, or when
 * the user leaves the activity.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ScreamActivity extends BaseActivity {

    private MediaPlayer mediaPlayer;

    private Timer timer;

    private BroadcastReceiver stopReceiver;

    /**
     * Saved by playScream, so it must run before onDestroy restores these values.
     */
    private int originalRingerMode;
    private int originalVolume;

    private void playScream() throws IllegalArgumentException, IllegalStateException, Resources.NotFoundException, IOException {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        originalRingerMode = manager.getRingerMode();
        originalVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Leaving silent mode needs Do Not Disturb access on newer Android, so a silent device
        // without that access plays nothing.
        if (originalRingerMode != AudioManager.RINGER_MODE_SILENT || PermissionUtil.hasDoNotDisturbAccess(this)) {
            manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.scream);
            if (afd != null) {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                afd.close();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Loops until the activity ends, because the sound stops only when onDestroy releases
            // the player.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scream:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.ScreamActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scream);

        ActivityUtil.setupActivity(this);

        // If playScream throws, the stop receiver and the 60 s timer are never set up, so only a
        // click or leaving the activity ends it.
        try {
            playScream();

            //对外接口
            stopReceiver = new StopReceiver();
            IntentFilter stopFilter = new IntentFilter("tmms.action.SCREAM_STOP");
            LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, stopFilter);

            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    finish();
                }

            }, 60 * 1000);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (stopReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        }

        // Uses the same test as playScream, so settings are restored only when they were changed.
        if (originalRingerMode != AudioManager.RINGER_MODE_SILENT || PermissionUtil.hasDoNotDisturbAccess(this)) {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mgr.setRingerMode(originalRingerMode);
            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.ScreamActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.ScreamActivity");
        super.onStart();
    }

    /**
     * Finishes whenever the user moves away, for example with the Home key, so the sound does not
     * keep playing in the background.
     */
    @Override
    protected void onUserLeaveHint() {
        finish();
        super.onUserLeaveHint();
    }

    private class StopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("tmms.action.SCREAM_STOP".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
