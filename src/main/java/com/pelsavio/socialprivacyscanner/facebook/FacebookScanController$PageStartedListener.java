package com.pelsavio.socialprivacyscanner.facebook;

public interface FacebookScanController$PageStartedListener
{

    /**
     * Called by the start() of the login and privacy states before their first load.
     */
    public abstract void onPageStarted();
}
