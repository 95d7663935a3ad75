/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.impl.AccessProvider: only the members this app's code calls. */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.AccessService;

class AccessProvider {

    private final AccessService accessService;

    AccessProvider(AccessService accessService) {
        this.accessService = accessService;
    }
}
