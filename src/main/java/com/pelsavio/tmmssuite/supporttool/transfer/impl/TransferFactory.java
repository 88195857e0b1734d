package com.pelsavio.tmmssuite.supporttool.transfer.impl;

import com.pelsavio.tmmssuite.supporttool.transfer.TransferTask;

/**
 * The transfer for a type of ServiceConfig2 ("SFTP"); null for a type there is none for.
 */
public class TransferFactory {
    public static TransferTask create(String type) {
        if ("SFTP".equalsIgnoreCase(type)) {
            return new SftpTransfer();
        }
        return null;
    }
}
