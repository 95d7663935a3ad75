/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.impl.PushRegistrationProvider: only the members this app's code calls. */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.PushRegistrationService;

class PushRegistrationProvider {

    private final PushRegistrationService pushRegistrationService;

    PushRegistrationProvider(PushRegistrationService pushRegistrationService) {
        this.pushRegistrationService = pushRegistrationService;
    }
}
