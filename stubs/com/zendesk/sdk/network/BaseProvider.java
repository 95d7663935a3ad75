/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.BaseProvider: only the members this app's code calls. */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.SdkConfiguration;
import com.zendesk.service.ZendeskCallback;

public interface BaseProvider {

    void configureSdk(ZendeskCallback<SdkConfiguration> callback);
}
