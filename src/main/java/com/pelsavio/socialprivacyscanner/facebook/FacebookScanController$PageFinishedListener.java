package com.pelsavio.socialprivacyscanner.facebook;

public interface FacebookScanController$PageFinishedListener
{

    /**
     * Status values used are "", "manual", "logfail" and "url_not_found". "" also follows a
     * recorded login error.
     */
    public abstract void onPageFinished(String status);
}
