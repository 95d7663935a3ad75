/*
 * Implements the user operations as two chained asynchronous steps. Each public method first asks
 * BaseProvider.configureSdk for the SDK configuration. Its callback takes the bearer authorization
 * header and calls the matching UserServiceWrapper method, whose callback pulls the wanted part
 * out of the response and hands it to the caller. Both steps wrap the caller's callback in a
 * ConfiguredCallback, and each onSuccess casts the untyped result before passing it on, so the
 * result types must match those casts.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.SdkConfiguration;
import com.zendesk.sdk.model.request.User;
import com.zendesk.sdk.model.request.UserField;
import com.zendesk.sdk.model.request.UserFieldRequest;
import com.zendesk.sdk.model.request.UserFieldResponse;
import com.zendesk.sdk.model.request.UserResponse;
import com.zendesk.sdk.model.request.UserTagRequest;
import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.UserProvider;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.CollectionUtils;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserProviderImpl implements UserProvider {

    private final BaseProvider baseProvider;

    private final UserServiceWrapper userServiceWrapper;

    UserProviderImpl(
            BaseProvider baseProvider,
            UserServiceWrapper userServiceWrapper) {
        this.baseProvider = baseProvider;
        this.userServiceWrapper = userServiceWrapper;
    }

    /**
     * Falls back to a new empty list when the response or its user is missing, so the caller gets
     * an empty list instead of null in that case.
     */
    private List<String> extractTags(final UserResponse userResponse) {
        return (userResponse != null && userResponse.getUser() != null) ? userResponse.getUser().getTags() : new ArrayList<String>();
    }

    /**
     * Falls back to a new empty map when the response or its user is missing.
     */
    private Map<String, String> extractUserFields(final UserResponse userResponse) {
        return (userResponse != null && userResponse.getUser() != null) ? userResponse.getUser().getUserFields() : new HashMap<String, String>();
    }

    @Override
    public void addTags(final List<String> tags, final ZendeskCallback<List<String>> callback) {

        // The request is sent only from this callback's onSuccess, so nothing goes out until
        // configuration has succeeded.
        baseProvider.configureSdk(new ConfiguredCallback(callback) {
            public void onConfigured(SdkConfiguration sdkConfiguration) {

                UserTagRequest userTagRequest = new UserTagRequest();
                userTagRequest.setTags(CollectionUtils.ensureEmpty(tags));

                String authorizationHeader = sdkConfiguration.getBearerAuthorizationHeader();

                userServiceWrapper.addTags(authorizationHeader, userTagRequest, new ConfiguredCallback(callback) {
                    // onResponse is a plain helper reached only through onSuccess below; when the
                    // caller's callback is null, the result is dropped.
                    public void onResponse(UserResponse userResponse) {
                        if (callback != null) {
                            callback.onSuccess(extractTags(userResponse));
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onResponse((UserResponse) result);
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                onConfigured((SdkConfiguration) result);
            }
        });

    }

    @Override
    public void deleteTags(final List<String> tags, final ZendeskCallback<List<String>> callback) {

        baseProvider.configureSdk(new ConfiguredCallback(callback) {
            public void onConfigured(SdkConfiguration sdkConfiguration) {

                // Unlike addTags, the tags are sent as one string produced by toCsvString instead
                // of in a request body.
                String tagsTostring = StringUtils.toCsvString(CollectionUtils.ensureEmpty(tags));

                String authorizationHeader = sdkConfiguration.getBearerAuthorizationHeader();

                userServiceWrapper.deleteTags(authorizationHeader, tagsTostring, new ConfiguredCallback(callback) {
                    public void onResponse(UserResponse userResponse) {
                        if (callback != null) {
                            callback.onSuccess(extractTags(userResponse));
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onResponse((UserResponse) result);
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                onConfigured((SdkConfiguration) result);
            }
        });

    }

    @Override
    public void getUser(final ZendeskCallback<User> callback) {
        baseProvider.configureSdk(new ConfiguredCallback(callback) {
            public void onConfigured(SdkConfiguration sdkConfiguration) {

                String authorizationHeader = sdkConfiguration.getBearerAuthorizationHeader();

                userServiceWrapper.getUser(authorizationHeader, new ConfiguredCallback(callback) {
                    public void onResponse(UserResponse getUserResponse) {
                        if (callback != null) {
                            // A null response gives null, not an empty user.
                            callback.onSuccess(getUserResponse != null ? getUserResponse.getUser() : null);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onResponse((UserResponse) result);
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                onConfigured((SdkConfiguration) result);
            }
        });
    }

    @Override
    public void getUserFields(final ZendeskCallback<List<UserField>> callback) {
        baseProvider.configureSdk(new ConfiguredCallback(callback) {
            public void onConfigured(SdkConfiguration sdkConfiguration) {

                String authorizationHeader = sdkConfiguration.getBearerAuthorizationHeader();

                userServiceWrapper.getUserFields(authorizationHeader, new ConfiguredCallback(callback) {
                    public void onResponse(UserFieldResponse getUserFieldResponse) {
                        if (callback != null) {
                            // A null response gives an empty list.
                            callback.onSuccess(getUserFieldResponse != null ? getUserFieldResponse.getUserFields() : new ArrayList<UserField>());
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onResponse((UserFieldResponse) result);
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                onConfigured((SdkConfiguration) result);
            }
        });
    }

    @Override
    public void setUserFields(final Map<String, String> userFields, final ZendeskCallback<Map<String, String>> callback) {
        baseProvider.configureSdk(new ConfiguredCallback(callback) {
            public void onConfigured(SdkConfiguration sdkConfiguration) {

                // The map is wrapped as given. The caller then receives the fields of the user in
                // the response, or an empty map when the response or its user is missing.
                UserFieldRequest userFieldsRequest = new UserFieldRequest(userFields);

                String authorizationHeader = sdkConfiguration.getBearerAuthorizationHeader();

                userServiceWrapper.setUserFields(authorizationHeader, userFieldsRequest, new ConfiguredCallback(callback) {
                    public void onResponse(UserResponse userResponse) {
                        if (callback != null) {
                            callback.onSuccess(extractUserFields(userResponse));
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onResponse((UserResponse) result);
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                onConfigured((SdkConfiguration) result);
            }
        });
    }
}
