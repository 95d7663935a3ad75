/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.service.RetrofitZendeskCallbackAdapter: only the members this app's code calls. */
package com.zendesk.service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitZendeskCallbackAdapter<T> implements Callback<T> {

    private final ZendeskCallback<T> callback;

    public RetrofitZendeskCallbackAdapter(ZendeskCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (callback == null) {
            return;
        }
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
        } else {
            // Here an error keeps only its message text, without the status and body the SDK
            // reports.
            callback.onError(new ErrorResponseAdapter(response.message()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (callback != null) {
            callback.onError(new ErrorResponseAdapter(t.getMessage()));
        }
    }
}
