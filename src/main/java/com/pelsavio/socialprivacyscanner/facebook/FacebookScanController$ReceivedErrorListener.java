package com.pelsavio.socialprivacyscanner.facebook;

public interface FacebookScanController$ReceivedErrorListener
{

    /**
     * States that report errors forward the WebView's values unchanged. Other states only log
     * them.
     */
    public abstract void onReceivedError(int errorCode, String description, String failingUrl);
}
