package com.daltara.app.utils.network;

import com.android.volley.p;

public interface ApiResponseListener<T, R> extends p.b_2<R> {

    /**
     * Receives the request code and extras together with the request and parsed response.
     */
    public void handleResult(int requestCode, String[] extras, T request, R useData);

}
