/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.request.UserFieldResponse: only the members this app's code calls. */
package com.zendesk.sdk.model.request;

import java.util.List;

public class UserFieldResponse {

    private List<UserField> userFields;

    public List<UserField> getUserFields() {
        return userFields;
    }
}
