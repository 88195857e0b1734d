package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.cleantool.CleanTask;
import com.pelsavio.tmmssuite.core.app.task.TaskBase;
import com.pelsavio.tmmssuite.core.app.task.ThreadTask;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

/**
 * Removes a threat with the downloaded clean-tool module that CleanToolFinder matched (extras
 * MODULE_ID, MALWARE_ARRAY, VIRUS_NAME), through the clean task; when the module asks for an
 * uninstall, the system uninstall screen follows.
 */
public class CleanToolCleanActivity extends TrackedActivity {
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_tool_clean);
        getSupportActionBar().setTitle(R.string.clean_tool_title);
        statusView = (TextView) findViewById(R.id.tv_clean_tool_status);
        statusView.setText(getString(R.string.clean_tool_cleaning, getIntent().getStringExtra("VIRUS_NAME")));
        final CleanTask task = new CleanTask();
        task.putValue(new Key<Integer>("ModuleId"), getIntent().getIntExtra("MODULE_ID", 0));
        task.putValue(new Key<String[]>("MalwareArray"), getIntent().getStringArrayExtra("MALWARE_ARRAY"));
        task.putAction(ThreadTask.doneActionKey, new Action() {
            @Override
            public boolean perform() {
                statusView.setText(R.string.clean_tool_done);
                return true;
            }
        });
        task.putAction(ThreadTask.errorActionKey, new Action() {
            @Override
            public boolean perform() {
                String error = getValue(TaskBase.lastErrorKey);
                String uninstall = getValue(new Key<String>("UninstallPackageName"));
                statusView.setText(getString(R.string.clean_tool_failed, error));
                if ("UninstallRequired".equals(error) && uninstall != null) {
                    startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + uninstall)));
                }
                return true;
            }
        });
        task.execute2();
    }
}
