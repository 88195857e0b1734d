package com.pelsavio.tmmssuite.supporttool.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * The HTTP client the support tool posts its SOAP requests with on old platforms.
 */
public class HttpClientFactory {
    public static HttpClient create() {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(SupportWebService.timeoutMs)
                .setSocketTimeout(SupportWebService.timeoutMs).build();
        return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
    }
}
