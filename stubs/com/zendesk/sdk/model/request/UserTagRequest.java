/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.request.UserTagRequest: only the members this app's code calls. */
package com.zendesk.sdk.model.request;

import java.util.List;

public class UserTagRequest {

    private List<String> tags;

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
