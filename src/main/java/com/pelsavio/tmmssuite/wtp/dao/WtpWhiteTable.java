/*
 * Points the shared list logic at the WTP white-list URI as table type 0, then loads its rows into
 * the rule store.
 */
package com.pelsavio.tmmssuite.wtp.dao;

import android.content.Context;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

public class WtpWhiteTable extends UrlListTable {
    
    public WtpWhiteTable(Context context) {
        super(context);
        
        uri = WtpProvider.wrsWhiteListUri;
        tableType = 0;
        
        refreshStore();
    }
}
