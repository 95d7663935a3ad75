/*
 * Builds each SDK provider by creating its service interface from the rest adapter that
 * RestAdapterInjector returns for the given application scope. The service is then wrapped in the
 * matching provider class. Each call builds a new provider and asks the injector for the adapter
 * again; nothing is held in this class between calls.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.AccessService;
import com.zendesk.sdk.network.HelpCenterService;
import com.zendesk.sdk.network.PushRegistrationService;
import com.zendesk.sdk.network.RequestService;
import com.zendesk.sdk.network.SdkSettingsService;
import com.zendesk.sdk.network.UploadService;
import com.zendesk.sdk.network.UserService;

/**
 * Central point for building providers.
 * Each provider wraps a service created from the cached rest adapter.
 */
class ProviderFactory {

    static AccessProvider accessProvider(final ApplicationScope applicationScope) {
        return new AccessProvider(accessService(applicationScope));
    }

    static HelpCenterProvider helpCenterProvider(final ApplicationScope applicationScope) {
        return new HelpCenterProvider(helpCenterService(applicationScope));
    }

    static PushRegistrationProvider pushRegistrationProvider(final ApplicationScope applicationScope) {
        return new PushRegistrationProvider(pushRegistrationService(applicationScope));
    }

    static RequestProvider requestProvider(final ApplicationScope applicationScope) {
        return new RequestProvider(requestService(applicationScope));
    }

    static SdkSettingsProvider sdkSettingsProvider(final ApplicationScope applicationScope) {
        return new SdkSettingsProvider(sdkSettingsService(applicationScope));
    }

    /**
     * Upload calls are wrapped by AttachmentProvider, which handles both uploading and deleting
     * attachments.
     */
    static AttachmentProvider uploadProvider(final ApplicationScope applicationScope) {
        return new AttachmentProvider(uploadService(applicationScope));
    }

    /**
     * Returns the service wrapper itself rather than a provider; UserProviderImpl takes this
     * wrapper as its service dependency.
     */
    static UserServiceWrapper userProvider(final ApplicationScope applicationScope) {
        return new UserServiceWrapper(userService(applicationScope));
    }

    /**
     * The methods below create the services from the cached rest adapter.
     */

    private static AccessService accessService(final ApplicationScope applicationScope) {
        // Each service factory fetches the adapter for the scope and calls its create with the
        // interface class; the result is used only by the matching provider factory above.
        return RestAdapterInjector.injectCachedRestAdapter(applicationScope).create(AccessService.class);
    }

    private static HelpCenterService helpCenterService(final ApplicationScope applicationScope) {
        return RestAdapterInjector.injectCachedRestAdapter(applicationScope).create(HelpCenterService.class);
    }

    private static PushRegistrationService pushRegistrationService(final ApplicationScope applicationScope) {
        return RestAdapterInjector.injectCachedRestAdapter(applicationScope).create(PushRegistrationService.class);
    }

    private static RequestService requestService(final ApplicationScope applicationScope) {
        return RestAdapterInjector.injectCachedRestAdapter(applicationScope).create(RequestService.class);
    }

    private static SdkSettingsService sdkSettingsService(final ApplicationScope applicationScope) {
        return RestAdapterInjector.injectCachedRestAdapter(applicationScope).create(SdkSettingsService.class);
    }

    private static UploadService uploadService(final ApplicationScope applicationScope) {
        return RestAdapterInjector.injectCachedRestAdapter(applicationScope).create(UploadService.class);
    }

    private static UserService userService(final ApplicationScope applicationScope) {
        return RestAdapterInjector.injectCachedRestAdapter(applicationScope).create(UserService.class);
    }
}
