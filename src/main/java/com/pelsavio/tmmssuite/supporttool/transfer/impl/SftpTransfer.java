package com.pelsavio.tmmssuite.supporttool.transfer.impl;

import android.content.Context;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.supporttool.diagnostics.ServiceConfig2;
import com.pelsavio.tmmssuite.supporttool.diagnostics.SftpConfig;
import com.pelsavio.tmmssuite.supporttool.transfer.TransferTask;
import com.pelsavio.tmmssuite.supporttool.util.SupportPaths;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

/**
 * Puts the files into the support server's SFTP folder, logged in with the configured account,
 * once the server has shown the configured host key.
 */
public class SftpTransfer implements TransferTask {
    private static final String TAG = SupportPaths.getTag(SftpTransfer.class);
    private ServiceConfig2 config;
    private List<File> files;

    @Override
    public void setContext(Context context) {
    }

    @Override
    public void setConfig(ServiceConfig2 config) {
        this.config = config;
    }

    @Override
    public void setFiles(List<File> files) {
        this.files = files;
    }

    @Override
    public boolean execute() {
        SftpConfig sftp = config.getSftpConfig();
        Session session = null;
        try {
            JSch jsch = new JSch();
            jsch.setKnownHosts(new ByteArrayInputStream(sftp.getHostKey().getBytes()));
            session = jsch.getSession(sftp.getAccount(), sftp.getIp(), sftp.getPort());
            session.setPassword(sftp.getPassword());
            session.setConfig("StrictHostKeyChecking", "yes");
            session.connect(30000);
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(30000);
            if (sftp.getDefaultFolder() != null && sftp.getDefaultFolder().length() > 0) {
                channel.cd(sftp.getDefaultFolder());
            }
            if (files != null) {
                for (File file : files) {
                    channel.put(file.getAbsolutePath(), file.getName());
                }
            } else {
                channel.put(sftp.getFile().getAbsolutePath(),
                        sftp.getFileName() != null ? sftp.getFileName() : sftp.getFile().getName());
            }
            channel.disconnect();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "sftp transfer failed", e);
            return false;
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
    }
}
