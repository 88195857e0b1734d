package com.pelsavio.tmmssuite.supporttool.transfer;

import android.content.Context;

import com.pelsavio.tmmssuite.supporttool.diagnostics.ServiceConfig2;

import java.io.File;
import java.util.List;

/**
 * Sends collected log files to the support server; execute tells whether all of them arrived.
 */
public interface TransferTask {
    void setContext(Context context);

    void setConfig(ServiceConfig2 config);

    /**
     * The files to send; without them the configured SFTP file is sent under its given name.
     */
    void setFiles(List<File> files);

    boolean execute();
}
