/*
 * Base for Volley requests that report their outcome to optional listeners and, when the context
 * implements RequestDispatcher, to that dispatcher keyed by taskId. Subclasses supply the parsing.
 * This class fixes a 5-second timeout with no retries, and routes delivery so the dispatcher hears
 * first and the listener second.
 */
package il.co.taldatro.infrastructure.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import il.co.taldatro.infrastructure.activity.NetworkActivity;
import il.co.taldatro.infrastructure.interfaces.RequestDispatcher;

public abstract class BaseRequest<T> extends Request<T> {

    protected final boolean shouldCache;
    protected final Context context;
    private Response.Listener<T> responseListener;
    protected Response.ErrorListener errorListener;
    protected RequestDispatcher progressListener;
    protected T result = null;
    protected int taskId;
    protected boolean resultReady = false;

    /**
     * Same as the full constructor with no error listener, so errors reach only the dispatcher, if
     * there is one.
     */
    public BaseRequest(Context context, int method, int taskId, String url, boolean shouldCache, Response.Listener<T> responseListener) {
        this(context, method, taskId, url, shouldCache, responseListener, null);
    }

    public BaseRequest(Context context, int method, int taskId, String url, boolean shouldCache, Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        // Volley's own error listener is null because deliverError is overridden to call
        // errorListener directly.
        super(method, url, null);

        // Any other context gets no progress callbacks, and progressListener stays null.
        if (context instanceof RequestDispatcher) {
            this.progressListener = (RequestDispatcher) context;
        }
        this.context = context;
        this.taskId = taskId;
        this.shouldCache = shouldCache;
        this.responseListener = responseListener;
        this.errorListener = errorListener;

        // The 1f backoff multiplier only matters between retries, and with zero retries it has no
        // effect.
        setRetryPolicy(new DefaultRetryPolicy(
                5000, // After 5 seconds timeout
                0, // No retries
                1f
        ));
    }

    public boolean isResultReady() {
        return resultReady;
    }

    public T getResult() {
        return result;
    }

    @Override
    public void deliverError(VolleyError error) {
        // The dispatcher gets the error with null URL arguments and body, then the ERROR status,
        // before errorListener runs.
        if (progressListener != null) {
            progressListener.onRequestError(taskId, error, null, null);
            progressListener.setRequestStatus(taskId, null, NetworkActivity.RequestStatus.ERROR);
        }
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // On success the dispatcher receives the parsed response and the DONE status before
        // responseListener is called.
        if (progressListener != null) {
            progressListener.onRequestSuccess(taskId, response);
            progressListener.setRequestStatus(taskId, null, NetworkActivity.RequestStatus.DONE);
        }
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    public int getTaskId() {
        return taskId;
    }
}
