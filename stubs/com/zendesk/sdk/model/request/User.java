/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.request.User: only the members this app's code calls. */
package com.zendesk.sdk.model.request;

import java.util.List;
import java.util.Map;

public class User {

    private List<String> tags;
    private Map<String, String> userFields;

    public List<String> getTags() {
        return tags;
    }

    public Map<String, String> getUserFields() {
        return userFields;
    }
}
