/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.service.ErrorResponseAdapter: only the members this app's code calls. */
package com.zendesk.service;

public class ErrorResponseAdapter implements ErrorResponse {

    private final String reason;

    public ErrorResponseAdapter(String reason) {
        this.reason = reason;
    }
}
