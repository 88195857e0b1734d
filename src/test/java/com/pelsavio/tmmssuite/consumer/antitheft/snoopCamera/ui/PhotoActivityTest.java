package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.cache.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    @Test
    public void snapIsListedAndDeletedThroughTheDialog() throws Exception {
        File photo = new File(ImageLoader.getDiskCacheDir(RuntimeEnvironment.getApplication()), "snap_1.jpeg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoActivity gallery = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gv_photos);
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Intent request = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(photo.getAbsolutePath(), request.getStringExtra("delete_path"));

        DeletePhotoDialog dialog = Robolectric.buildActivity(DeletePhotoDialog.class, request).setup().get();
        dialog.findViewById(R.id.btn_delete).performClick();
        assertFalse(photo.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        shadowOf(gallery).receiveResult(request, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tv_no_photo).getVisibility());
    }
}
