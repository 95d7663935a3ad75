/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.service.ErrorResponse: only the members this app's code calls. */
package com.zendesk.service;

public interface ErrorResponse {
}
