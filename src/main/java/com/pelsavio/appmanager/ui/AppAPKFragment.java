package com.pelsavio.appmanager.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.core.util.SizeFormatter;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The APK files on the shared storage; a row deletes its file after asking. When the storage
 * refuses, access to the folder is asked through AllowPermissionsActivity ("from_apk_manager") and
 * the file is deleted through the granted tree.
 */
public class AppAPKFragment extends Fragment {
    private final List<File> files = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private File pending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.threat_log_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.log_list);
        list.setEmptyView(view.findViewById(R.id.log_empty));
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final File file = files.get(position);
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.apk_delete_confirm, file.getName()))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(file);
                            }
                        }).show();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    private void reload() {
        files.clear();
        collect(Environment.getExternalStorageDirectory(), 0);
        adapter.clear();
        for (File f : files) {
            adapter.add(f.getName() + "  (" + SizeFormatter.format(f.length()) + ")");
        }
    }

    private void collect(File dir, int depth) {
        File[] list = dir == null || depth > 8 ? null : dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, depth + 1);
            } else if (f.getName().toLowerCase().endsWith(".apk")) {
                files.add(f);
            }
        }
    }

    private void delete(File file) {
        if (file.delete() || !file.exists()) {
            reload();
            return;
        }
        pending = file;
        Intent intent = new Intent(getActivity(), AllowPermissionsActivity.class);
        intent.putExtra("is_source", "from_apk_manager");
        startActivityForResult(intent, 20);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null && pending != null) {
            if (!ActivityUtil.deleteFileByTreeUri(getActivity(), Uri.parse(data.getStringExtra("uri")), pending.getPath())) {
                Toast.makeText(getActivity(), R.string.sdcard_delete_file_fail, Toast.LENGTH_SHORT).show();
            }
            pending = null;
            reload();
        }
    }
}
