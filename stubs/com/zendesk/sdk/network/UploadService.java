/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.UploadService: only the members this app's code calls. */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.UploadResponseWrapper;

import okhttp3.RequestBody;
import retrofit2.Call;

public interface UploadService {

    Call<Void> deleteAttachment(String authorization, String token);

    Call<UploadResponseWrapper> uploadAttachment(String authorization, String filename, RequestBody file);
}
