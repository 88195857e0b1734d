/*
 * Points the shared list logic at the PC white-list URI as table type 1, then loads its rows into
 * the rule store.
 */
package com.pelsavio.tmmssuite.wtp.dao;

import android.content.Context;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

public class PcWhiteTable extends UrlListTable {
    
    public PcWhiteTable(Context context) {
        super(context);
        
        uri = WtpProvider.pcWhiteListUri;
        tableType = 1;
        
        refreshStore();
    }
}
