/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.SdkConfiguration: only the members this app's code calls. */
package com.zendesk.sdk.model;

public class SdkConfiguration {

    private String bearerAuthorizationHeader;

    public String getBearerAuthorizationHeader() {
        return bearerAuthorizationHeader;
    }
}
