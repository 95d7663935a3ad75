/*
 * Volley request that sends an object's string form as a UTF-8 JSON body and parses the reply into
 * a given class with Gson. Failed replies whose body parses as ApiError replace the Volley error,
 * and deliverError passes the URL arguments and body on to the dispatcher. findEndpoint maps a
 * request code to the Route annotation on a matching field of a Routes subclass.
 */
package il.co.taldatro.infrastructure.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import il.co.taldatro.infrastructure.activity.NetworkActivity;
import il.co.taldatro.infrastructure.models.ApiError;
import il.co.taldatro.infrastructure.network.Route;
import il.co.taldatro.infrastructure.network.Routes;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

/**
 * Parses the response body with Gson into responseClass; server error bodies that parse as ApiError
 * replace the Volley error.
 */
public class JsonRequest<T> extends BaseRequest<T> {

    private final Gson gson = new Gson();
    /**
     * Not used to build the URL here; it is only handed to the dispatcher with errors.
     */
    private final String[] urlArgs;
    private final Class<T> responseClass;
    private static final String contentType = String.format("application/json; charset=%s", "utf-8");
    /**
     * Sent as body.toString(), so it must be JSON text or an object that prints as JSON.
     */
    protected final Object body;

    protected JsonRequest(Context context, int method, int taskId, String[] urlArgs, String url, Object body, Class<T> responseClass, boolean shouldCache, Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        super(context, method, taskId, url, shouldCache, responseListener, errorListener);

        this.responseClass = responseClass;
        this.body = body;
        this.urlArgs = urlArgs;
    }

    /**
     * Returns the annotation of the first public field whose static int value equals requestCode, or
     * null if none matches. Instance fields throw NullPointerException on get(null) and are
     * skipped.
     */
    protected static Route findEndpoint(Class<? extends Routes> cls, int requestCode) {
        // Find annotation for more information on this request
        for (Field field : cls.getFields()) {
            try {
                // field.get(null) reads a static field's value, which is unboxed to int for the
                // comparison with requestCode.
                if (requestCode == (int) field.get(null)) {
                    return field.getAnnotation(Route.class);
                }
            }
            catch (NullPointerException | IllegalAccessException ignored) {
                continue;
            }
        }
        return null;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        VolleyError error;
        try {
            String json = new String(response.data, "UTF-8");
            // A body that Gson turns into null, such as an empty one, still counts as a success
            // with a null result; cache headers come from the response.
            return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));

        }
        catch (UnsupportedEncodingException e) {
            // Invalid server response
            error = new ParseError(e);

        }
        catch (JsonSyntaxException e) {
            // Invalid server response
            error = new ParseError(e);
        }

        return Response.error(error);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {

        String json;
        ApiError apiError;

        try {
            // When no response arrived, networkResponse is null and the resulting exception is
            // caught, falling back to the default error; the body is decoded with the platform
            // charset.
            json = new String(error.networkResponse.data);
            apiError = new Gson().fromJson(json, ApiError.class);

            // Gson returns null for an empty body, so only an actual ApiError replaces the
            // original error.
            if (apiError != null) {
                return apiError;
            }

        }
        catch (Exception ignored) {}

        return super.parseNetworkError(error);
    }

    @Override
    public void deliverError(VolleyError error) {
        if (progressListener != null) {
            progressListener.onRequestError(taskId, error, urlArgs, body);
            // An ApiError means the server answered, so the status is DONE rather than ERROR.
            progressListener.setRequestStatus(taskId, null, error instanceof ApiError ? NetworkActivity.RequestStatus.DONE : NetworkActivity.RequestStatus.ERROR);
        }
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no content; for example, a JSONObject body is sent as its JSON
            // text.
            return body == null ? null : body.toString().getBytes("utf-8");

        }
        catch (UnsupportedEncodingException uee) {
            VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }
    }
}
