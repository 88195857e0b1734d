/*
 * Adds no behavior of its own to MainUIHelper; its constructor only narrows the accepted context
 * to TmmsSuiteComMainEntry.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

public class MainEntryPanel extends MainUIHelper {
    
    public MainEntryPanel(TmmsSuiteComMainEntry context) {
        super(context);
    }
}
