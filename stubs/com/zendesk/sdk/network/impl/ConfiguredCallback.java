/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.impl.ConfiguredCallback: only the members this app's code calls. */
package com.zendesk.sdk.network.impl;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

abstract class ConfiguredCallback<T> extends ZendeskCallback<T> {

    private final ZendeskCallback<?> callback;

    ConfiguredCallback(ZendeskCallback<?> callback) {
        this.callback = callback;
    }

    @Override
    public void onError(ErrorResponse error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
