/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.impl.RequestProvider: only the members this app's code calls. */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.RequestService;

class RequestProvider {

    private final RequestService requestService;

    RequestProvider(RequestService requestService) {
        this.requestService = requestService;
    }
}
