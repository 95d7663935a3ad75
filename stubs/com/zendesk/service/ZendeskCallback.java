/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.service.ZendeskCallback: only the members this app's code calls. */
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
