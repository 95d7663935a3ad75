/*
 * Adapts each UserService call into an enqueued asynchronous request whose outcome reaches the
 * given ZendeskCallback through RetrofitZendeskCallbackAdapter. The header is the authorization
 * header that UserProviderImpl passes in, and each method passes its arguments through unchanged.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.request.UserFieldRequest;
import com.zendesk.sdk.model.request.UserFieldResponse;
import com.zendesk.sdk.model.request.UserResponse;
import com.zendesk.sdk.model.request.UserTagRequest;
import com.zendesk.sdk.network.UserService;
import com.zendesk.service.RetrofitZendeskCallbackAdapter;
import com.zendesk.service.ZendeskCallback;

class UserServiceWrapper {

    private final UserService userService;

    UserServiceWrapper(final UserService userService) {
        this.userService = userService;
    }

    void setUserFields(String header,
                              UserFieldRequest rq,
                              ZendeskCallback<UserResponse> cb) {
        userService.setUserFields(header, rq)
                .enqueue(new RetrofitZendeskCallbackAdapter<UserResponse>(cb));
    }

    void addTags(String header, UserTagRequest rq, ZendeskCallback<UserResponse> cb) {
        userService.addTags(header, rq)
                .enqueue(new RetrofitZendeskCallbackAdapter<UserResponse>(cb));

    }

    void getUserFields(String header,
                              ZendeskCallback<UserFieldResponse> cb) {
        userService.getUserFields(header)
                .enqueue(new RetrofitZendeskCallbackAdapter<UserFieldResponse>(cb));
    }

    /**
     * The tags arrive already joined into one string by the caller.
     */
    void deleteTags(String header, String rq, ZendeskCallback<UserResponse> cb) {
        userService.deleteTags(header, rq)
                .enqueue(new RetrofitZendeskCallbackAdapter<UserResponse>(cb));
    }

    void getUser(String header, ZendeskCallback<UserResponse> cb) {
        userService.getUser(header)
                .enqueue(new RetrofitZendeskCallbackAdapter<UserResponse>(cb));
    }

}
