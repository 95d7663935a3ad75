/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.request.UserField: only the members this app's code calls. */
package com.zendesk.sdk.model.request;

public class UserField {
}
