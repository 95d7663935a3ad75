package com.daltara.app.utils.network;

import com.android.volley.Response;

public interface ApiResponseListener<T, R> extends Response.Listener<R> {

    /**
     * Receives the request code and URL arguments together with the request body and parsed
     * response.
     */
    public void handleResult(int requestCode, String[] urlArgs, T body, R response);

}
