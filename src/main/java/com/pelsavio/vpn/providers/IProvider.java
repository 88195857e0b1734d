/*
 * Lifecycle contract for pluggable providers, kept and driven by ProviderManager.
 */
package com.pelsavio.vpn.providers;

import android.content.Context;

public interface IProvider {
    void initialize(Context context);
    void deinitialize();
    void update();
    Object getData(); 
}
