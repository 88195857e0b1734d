/*
 * Points the shared list logic at the PC black-list URI as table type 3, then loads its rows into
 * the rule store.
 */
package com.pelsavio.tmmssuite.wtp.dao;

import android.content.Context;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

public class PcBlackTable extends UrlListTable {
    
    public PcBlackTable(Context context) {
        super(context);
        
        uri = WtpProvider.pcBlackListUri;
        tableType = 3;
        
        refreshStore();
    }
}
