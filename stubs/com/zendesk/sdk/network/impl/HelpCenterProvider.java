/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.impl.HelpCenterProvider: only the members this app's code calls. */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.HelpCenterService;

class HelpCenterProvider {

    private final HelpCenterService helpCenterService;

    HelpCenterProvider(HelpCenterService helpCenterService) {
        this.helpCenterService = helpCenterService;
    }
}
