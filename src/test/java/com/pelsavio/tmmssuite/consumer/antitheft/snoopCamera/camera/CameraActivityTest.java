package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.ViewGroup;

import com.pelsavio.standin.SnoopMailServer;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.cache.ImageLoader;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobStore;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.ServiceConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The snoop camera: after failed unlocks it takes a photo with the front camera, keeps it with
 * the snoop camera photos and mails it, through the network job queue, to the snoop camera address.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void snapIsSavedAndMailedToTheSnoopCameraAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackEnd backEnd = StandInBackEnd.start(0);
        SnoopMailServer mailServer = new SnoopMailServer();
        backEnd.route(SnoopMailServer.PATH, mailServer);
        try {
            app.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).edit()
                    .putString("BaseUrl", backEnd.baseUrl()).commit();
            ServiceConfig.initString(app);
            AppPrefs.setSnoopCameraEmailAddress("owner@example.com");
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(0, front);
            final List<String> errors = new CopyOnWriteArrayList<String>();
            IntentFilter filter = new IntentFilter(ServiceConfig.JOB_SEND_SECRET_SNAP_REQUEST_ERRO_INTENT);
            filter.addCategory(app.getPackageName());
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    errors.add(intent.getAction());
                }
            }, filter);
            shadowOf(app).clearStartedServices();

            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                    new Intent(app, CameraActivity.class).putExtra("SnapReason", "lock screen")).setup().get();
            CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
            preview.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);

            assertTrue(camera.isFinishing());
            File[] photos = ImageLoader.getDiskCacheDir(app).listFiles();
            assertEquals(1, photos.length);
            NetworkCommunicationService service = Robolectric.buildService(NetworkCommunicationService.class).create().get();
            for (long end = System.currentTimeMillis() + 10000; JobStore.getInstance(app).hasJob(ServiceConfig.JOB_START_SEND_SECRET_SNAP_REQUEST_INTENT, "")
                    && System.currentTimeMillis() < end; ) {
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    if (started.getComponent().getClassName().equals(NetworkCommunicationService.class.getName())) {
                        service.onStartCommand(started, 0, 1);
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            assertFalse(JobStore.getInstance(app).hasJob(ServiceConfig.JOB_START_SEND_SECRET_SNAP_REQUEST_INTENT, ""));
            assertTrue(errors.isEmpty());
            assertEquals(1, mailServer.mails().size());
            JSONObject mail = mailServer.mails().get(0);
            assertEquals("owner@example.com", mail.getString("ToAddress"));
            assertEquals(app.getString(R.string.snoop_camera_email_body, "lock screen"),
                    mail.getString("Body"));
            assertEquals(photos[0].getName(), mail.getString("FileName"));
            assertEquals(Base64.encodeToString(Files.readAllBytes(photos[0].toPath()), Base64.NO_WRAP),
                    mail.getString("FileContent"));
        } finally {
            backEnd.stop();
        }
    }
}
