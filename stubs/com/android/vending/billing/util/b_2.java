// Stand-in for Google's in-app billing sample helper (IabResult), which no registry serves; the app
// calls it under these short names. The outcome of one billing operation: a response code and a message.
package com.android.vending.billing.util;

public class b_2 {
    private final int response;
    private final String message;

    public b_2(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** The billing response code; 0 is success, 3 billing unavailable. */
    public int a() {
        return response;
    }

    public String b() {
        return message;
    }

    public boolean c() {
        return response == 0;
    }

    public boolean d() {
        return !c();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
