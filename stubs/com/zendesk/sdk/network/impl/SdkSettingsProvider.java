/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.impl.SdkSettingsProvider: only the members this app's code calls. */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.SdkSettingsService;

class SdkSettingsProvider {

    private final SdkSettingsService sdkSettingsService;

    SdkSettingsProvider(SdkSettingsService sdkSettingsService) {
        this.sdkSettingsService = sdkSettingsService;
    }
}
