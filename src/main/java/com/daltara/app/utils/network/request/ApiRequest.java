/*
 * Builds the app's JSON API calls from a numeric task id: create looks up the Route declared for
 * that id on RequestCodes, which supplies path, HTTP method, response class and cacheability, and
 * aims the request at the base URL. execute queues such a request with a RequestFuture as both
 * listeners. Responses are logged and parsed by the parent class, then go first to the inherited
 * progress listener and then to the caller's listener. getHeaders adds version, country and user
 * agent, plus the API key and a hashed device id depending on the task id.
 */
package com.daltara.app.utils.network.request;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.AppLog;
import com.daltara.app.utils.HashUtils;
import com.daltara.app.utils.JsonHelper;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.ApiResponseListener;
import com.daltara.app.utils.network.RequestCodes;

import il.co.taldatro.infrastructure.activity.NetworkActivity.RequestStatus;
import il.co.taldatro.infrastructure.network.RequestQueue;
import il.co.taldatro.infrastructure.network.Route;
import il.co.taldatro.infrastructure.network.request.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest<T> extends JsonRequest<T> {

    /**
     * Read once, when the class is loaded, from the application's string resources, so
     * MyApplication.getInstance() must already return the application by then.
     */
    private static final String baseUrl = MyApplication.getInstance().getString(R.string.base_url);

    /**
     * One map per request; getHeaders refills it on each call, overwriting the same keys.
     */
    private final Map<String, String> headers = new HashMap<>();

    /**
     * The converted body, the URL arguments and the listener are kept so deliverResponse can pass
     * them back along with the result.
     */
    private final Object body;
    private final Response.Listener<T> listener;

    private String[] urlArgs;

    private ApiRequest(Context context, int method, int taskId, String[] urlArgs, String url, Object body, Class<T> responseClass,
                       boolean cacheable, Response.Listener<T> listener, Response.ErrorListener errorListener) {

        super(context, method, taskId, urlArgs, url, body, responseClass, cacheable, listener, errorListener);
        this.urlArgs = urlArgs;
        this.body = body;
        this.listener = listener;
        AppLog.info("Network Request", "Code: " + String.valueOf(taskId) + ", Body: " + body);
    }

    /**
     * The shorter overloads pass null for whatever they omit and end in the full create, with no
     * error listener.
     */
    public static JsonRequest create(Context context, int taskId,
                                     Response.Listener<?> listener) {
        return create(context, taskId, null, null, listener, null);
    }

    public static JsonRequest create(Context context, int taskId, Object body,
                                     Response.Listener<?> listener) {
        return create(context, taskId, null, body, listener, null);
    }

    public static JsonRequest create(Context context, int taskId, String[] urlArgs, Object body,
                                     Response.Listener<?> listener) {
        return create(context, taskId, urlArgs, body, listener, null);
    }

    public static JsonRequest create(Context context, int taskId, String[] urlArgs, Object body,
                                     Response.Listener<?> listener, Response.ErrorListener errorListener) {

        // The Route tied to taskId decides everything except the URL arguments and the body.
        Route endpoint = findEndpoint(RequestCodes.class, taskId);

        // The route path is a MessageFormat pattern filled from urlArgs: a path such as orders/{0}
        // with urlArgs {"42"} becomes the base URL followed by orders/42.
        String url = baseUrl + new MessageFormat(endpoint.path()).format(urlArgs);
        Class responseClass = endpoint.responseClass();
        int method = endpoint.method();
        boolean cacheable = endpoint.cacheable();
        // A String body is sent as given; anything else goes through JsonHelper.toJson first.
        Object requestBody = body instanceof String ? body : JsonHelper.toJson(body);
        return new ApiRequest(context, method, taskId, urlArgs, url, requestBody,
                responseClass, cacheable, listener, errorListener);

    }

    /**
     * The same RequestFuture is both success and error listener, so a caller waiting on it gets
     * either the parsed result or the error.
     */
    public static void execute(Context context, int taskId, String[] urlArgs, Object body, RequestFuture listener) {

        RequestQueue.getInstance(context).addToRequestQueue(
                ApiRequest.create(context, taskId, urlArgs, body, listener, listener));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            // The bytes are decoded only for the log; an encoding failure just skips the log line,
            // and parsing still goes to the parent class.
            String json = new String(response.data, "UTF-8");
            AppLog.info("Network Response", "Code: " + String.valueOf(taskId) + ", Body: " + json);
        } catch (UnsupportedEncodingException e) {
            // ignore
        }

        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(T response) {

        // The progress listener records success and marks this task and arguments DONE before the
        // caller's listener runs.
        if(progressListener != null) {
            progressListener.onRequestSuccessWithArgs(taskId, urlArgs, body, response);
            progressListener.setRequestStatus(taskId, urlArgs, RequestStatus.DONE);
        }

        if(listener != null) {

            // An ApiResponseListener also gets the task id, URL arguments and request body, so one
            // listener can tell several requests apart; other listeners get only the response.
            if (listener instanceof ApiResponseListener)
                ((ApiResponseListener) listener).handleResult(taskId, urlArgs, body, response);
            else
                listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() {

        Context context = MyApplication.getInstance().getApplicationContext();
        // The account is read from preferences on every call, so the key sent is whichever one is
        // stored when the headers are built.
        Account account = PreferenceHelper.getInstance(context).getObject(R.string.pref_account, Account.class);

        headers.put("Accept", "application/json");
        headers.put("X-Api-Ver", "5");
        headers.put("X-Country", MyApplication.getInstance().getCountry().name());
        headers.put("User-Agent", "Cartpoint/" + 72 + "; " + System.getProperty("http.agent"));

        // All requests except these carry the account's API key
        if(taskId != RequestCodes.SIGN_UP && taskId != RequestCodes.SEND_VERIFICATION_CODE
                && taskId != RequestCodes.VERIFY_CODE && taskId != RequestCodes.EVENT_INSTALL
                && taskId != RequestCodes.LICENSE_SETTINGS && taskId != RequestCodes.JOIN_WAITING_LIST) {

            headers.put("X-Api-Key", account.getApiKey());
        }

        // These requests identify the device by a hash of its Android ID
        if(taskId == RequestCodes.SIGN_UP || taskId == RequestCodes.SEND_VERIFICATION_CODE ||
                taskId == RequestCodes.VERIFY_CODE || taskId == RequestCodes.EVENT_INSTALL ||
                taskId == RequestCodes.UPGRADE || taskId == RequestCodes.ENABLE_PUSH_NOTIFICATIONS){

            // The Android ID is sent only as a SHA-512 Base64 hash. Sign-up, the two phone
            // verification steps and the install event send it instead of the API key; the push
            // token and upgrade requests send both.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            headers.put("X-Device-Id", HashUtils.sha512Base64(androidId));
        }

        return headers;
    }
}
