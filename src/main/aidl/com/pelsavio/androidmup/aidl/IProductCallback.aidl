// Callback a product app gives the MUP agent app; the agent answers with a JSON string.
package com.pelsavio.androidmup.aidl;

interface IProductCallback {
    void onResult(String json);
}
