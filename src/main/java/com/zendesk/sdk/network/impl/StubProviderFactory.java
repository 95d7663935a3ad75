/*
 * Builds dynamic proxies for interfaces whose methods do nothing but log and fail. createStub
 * makes a proxy that routes every call to StubInvocationHandler. The handler names the interface
 * and the called method, logs that, and reports the same message as an error to the first callback
 * argument, if there is one.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.logger.Logger;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

/**
 * For use when the SDK didn't init properly. All calls will fail.
 */
class StubProviderFactory {

    private static class StubInvocationHandler implements InvocationHandler {
        private Class serviceClass;

        StubInvocationHandler(Class serviceClass) {
            this.serviceClass = serviceClass;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            ZendeskCallback callback = null;
            if (args != null) {
                for (Object arg : args) {
                    if (arg instanceof ZendeskCallback) {
                        // Only the first callback among the arguments is used
                        callback = (ZendeskCallback) arg;
                        break;
                    }
                }
            }

            String simpleName = serviceClass.getSimpleName();
            String message = String.format(Locale.US, "Zendesk not initialised! " +
                    "You tried to call: %s#%s(...)", simpleName, method.getName());

            Logger.d(simpleName, message);

            if (callback != null) {
                callback.onError(new ErrorResponseAdapter(message));
            }
            return null;
        }
    }

    static <E> E createStub(Class<E> serviceClass) {
        E stub = null;
        try {
            // The proxy class is built in the interface's own class loader and created through its
            // InvocationHandler constructor. If any step throws, a warning is logged and null is
            // returned, so callers must handle a null stub.
            Class<?> builder = Proxy.getProxyClass(serviceClass.getClassLoader(), serviceClass);
            Constructor<?> constructor = builder.getConstructor(InvocationHandler.class);
            InvocationHandler handler = new StubInvocationHandler(serviceClass);
            stub = (E) constructor.newInstance(handler);
        } catch (Exception e) {
            Logger.w("StubProviderFactory", "Unable to create stub provider. Error: %s", e.getMessage());
        }
        return stub;
    }
}
