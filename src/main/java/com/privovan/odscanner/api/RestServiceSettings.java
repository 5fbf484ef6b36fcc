/*
 * Plain mutable holder for an OkHttp client, an API URL and a request timeout. Nothing in this
 * class checks or applies them: the fields start as null, null and 0 until their setters are
 * called.
 */
package com.privovan.odscanner.api;

import okhttp3.OkHttpClient;

@SuppressWarnings("unused")
public class RestServiceSettings {
    private OkHttpClient httpClient;
    private String apiUrl;
    private int requestTimeout;

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }
}
