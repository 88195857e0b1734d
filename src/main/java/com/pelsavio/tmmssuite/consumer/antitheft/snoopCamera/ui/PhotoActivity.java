package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.cache.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The snoop camera photos, newest first. Tapping one asks DeletePhotoDialog to delete it.
 */
public class PhotoActivity extends Activity {
    private final List<File> photos = new ArrayList<File>();
    private GridView photoGrid = null;
    private TextView emptyText = null;
    private PhotoAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snoop_camera_photo);
        setTitle(R.string.snoop_camera_photos_title);
        photoGrid = (GridView) findViewById(R.id.gv_photos);
        emptyText = (TextView) findViewById(R.id.tv_no_photo);
        adapter = new PhotoAdapter();
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoActivity.this, DeletePhotoDialog.class);
                intent.putExtra("delete_path", photos.get(position).getAbsolutePath());
                startActivityForResult(intent, 1);
            }
        });
        loadPhotos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        photos.clear();
        File[] files = ImageLoader.getDiskCacheDir(this).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpeg")) {
                    photos.add(file);
                }
            }
        }
        Collections.sort(photos, Collections.reverseOrder());
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(PhotoActivity.this);
                int size = getResources().getDimensionPixelSize(R.dimen.snoop_camera_photo_size);
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            imageView.setImageBitmap(BitmapFactory.decodeFile(photos.get(position).getAbsolutePath(), options));
            return imageView;
        }
    }
}
