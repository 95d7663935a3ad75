/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.AccessService: only the members this app's code calls. */
package com.zendesk.sdk.network;

public interface AccessService {
}
