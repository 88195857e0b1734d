/*
 * Callbacks for an Nginx process: success, failure, and a configuration request.
 */
package com.pelsavio.proxy.nginx;

public interface NginxEventListener {

    void onSuccess();

    void onFailed();

    void onRequestConfig();
}
