package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.cache.ImageLoader;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Started after failed unlocks (extra SnapReason: the locked app or lock screen). Takes one
 * photo with the front camera through a small preview, keeps it with the snoop camera photos and
 * mails it to the snoop camera address.
 */
public class CameraActivity extends Activity implements CameraPreview.PreviewReadyListener {
    private static final String TAG = "CameraActivity";
    private Camera camera = null;
    private String snapReason = null;
    private boolean pictureTaken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        snapReason = getIntent().getStringExtra("SnapReason");

        CameraInfo cameraInfo = new CameraInfo();
        int cameraId = findFrontCamera(cameraInfo);
        if (cameraId < 0) {
            Logger.debug(TAG, "no front camera");
            finish();
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Logger.error(TAG, "camera not available: " + e.getMessage());
            finish();
            return;
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        camera.setDisplayOrientation(CameraPreview.computeDisplayOrientation(cameraInfo, rotation));
        CameraPreview preview = new CameraPreview(this, camera, cameraInfo, rotation);
        preview.setSurfaceTextureListener(preview);
        setContentView(preview, new WindowManager.LayoutParams(1, 1));
    }

    private static int findFrontCamera(CameraInfo cameraInfo) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPreviewReady() {
        if (camera == null || pictureTaken) {
            return;
        }
        pictureTaken = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    File photo = savePhoto(CameraActivity.this, data);
                    if (photo != null) {
                        sendPhoto(CameraActivity.this, photo, snapReason);
                    }
                    finish();
                }
            });
        } catch (RuntimeException e) {
            Logger.error(TAG, "take picture failed: " + e.getMessage());
            finish();
        }
    }

    /**
     * Writes the JPEG data as snap_TIME.jpeg into the snoop camera folder; null when it fails.
     */
    public static File savePhoto(Context context, byte[] data) {
        if (data == null) {
            return null;
        }
        File photo = new File(ImageLoader.getDiskCacheDir(context), "snap_" + System.currentTimeMillis() + ".jpeg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photo);
            out.write(data);
            return photo;
        } catch (IOException e) {
            Logger.error(TAG, "save photo failed: " + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /** Mails the photo to the snoop camera address through the snoop camera mail job. */
    public static void sendPhoto(Context context, File photo, String snapReason) {
        String address = AppPrefs.getSnoopCameraEmailAddress(context);
        if (TextUtils.isEmpty(address)) {
            return;
        }
        String name = photo.getName();
        int dot = name.lastIndexOf('.');
        NetworkJobManager.getInstance(context).startSendEmailOfSnoopCamera(false, address,
                context.getString(R.string.snoop_camera_email_subject),
                String.format(context.getString(R.string.snoop_camera_email_body), snapReason == null ? "" : snapReason),
                photo.getParent(), name.substring(0, dot), name.substring(dot + 1));
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
