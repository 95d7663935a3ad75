/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.UserService: only the members this app's code calls. */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.UserFieldRequest;
import com.zendesk.sdk.model.request.UserFieldResponse;
import com.zendesk.sdk.model.request.UserResponse;
import com.zendesk.sdk.model.request.UserTagRequest;

import retrofit2.Call;

public interface UserService {

    Call<UserResponse> setUserFields(String authorization, UserFieldRequest userFieldRequest);

    Call<UserResponse> addTags(String authorization, UserTagRequest userTagRequest);

    Call<UserFieldResponse> getUserFields(String authorization);

    Call<UserResponse> deleteTags(String authorization, String tags);

    Call<UserResponse> getUser(String authorization);
}
