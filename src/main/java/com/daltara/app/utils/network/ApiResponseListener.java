package com.daltara.app.utils.network;

import com.android.volley.Response;

public interface ApiResponseListener<T, R> extends Response.Listener<R> {

    /**
     * Receives the request code and extras together with the request and parsed response.
     */
    public void handleResult(int requestCode, String[] extras, T request, R useData);

}
