/*
 * Runs one support task described by a CollectConfig: the factory builds it from the task name,
 * then it gets the context, enabled flag and title, executes, and the handler receives message 3.
 */
package com.pelsavio.tmmssuite.supporttool.logcollect;

import android.content.Context;
import android.os.Handler;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.supporttool.diagnostics.CollectConfig;
import com.pelsavio.tmmssuite.supporttool.util.SupportPaths;
import com.pelsavio.tmmssuite.supporttool.task.SupportTask;
import com.pelsavio.tmmssuite.supporttool.task.impl.SupportTaskFactory;

public class DumpTask {

    private final String tag = SupportPaths.getTag(DumpTask.class);
    private Handler handler;
    private CollectConfig config;
    private Context context;

    public DumpTask(Handler handler, CollectConfig config, Context context){
        this.handler = handler;
        this.config = config;
        this.context = context;
    }
    public void dump(){
        Logger.debug(tag, "I'm going dump info ......");
        SupportTask t = SupportTaskFactory.create(config.getTaskName());
        // When the factory returns null for the name, nothing runs and no message is sent; message
        // 3 goes out only after execute() returns.
        if(t!=null){
            t.setContext(context);
            t.setEnabled(config.isEnabled().booleanValue());
            t.setTitle(config.getTitle());
            t.execute();
            handler.sendEmptyMessage(3);
        }
    }
}
