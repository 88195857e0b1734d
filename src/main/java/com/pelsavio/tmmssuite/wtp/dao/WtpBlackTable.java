/*
 * Points the shared list logic at the WTP black-list URI as table type 2, then loads its rows into
 * the rule store.
 */
package com.pelsavio.tmmssuite.wtp.dao;

import android.content.Context;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

public class WtpBlackTable extends UrlListTable {
    
    public WtpBlackTable(Context context) {
        super(context);
        
        uri = WtpProvider.wrsBlackListUri;
        tableType = 2;
        
        refreshStore();
    }
}
