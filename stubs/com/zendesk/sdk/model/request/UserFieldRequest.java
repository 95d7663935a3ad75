/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.request.UserFieldRequest: only the members this app's code calls. */
package com.zendesk.sdk.model.request;

import java.util.Map;

public class UserFieldRequest {

    private Map<String, String> userFields;

    public UserFieldRequest(Map<String, String> userFields) {
        this.userFields = userFields;
    }
}
