package il.co.taldatro.infrastructure.interfaces;

import com.android.volley.VolleyError;
import il.co.taldatro.infrastructure.activity.NetworkActivity;

/**
 * Receives the outcome of a request: every method takes the request id, and, where the request
 * has them, its arguments, its payload, its result or its error.
 */
public interface RequestDispatcher {

    public <T>void onRequestError(final int requestId, final VolleyError error, final String[] args, T payload);

    public <T>void onRequestSuccess(final int requestId, T result);

    public <Z,T>void onRequestSuccessWithArgs(final int requestId, final String[] args, Z payload, T result);

    public void setRequestStatus(final int requestId, final String[] args, final NetworkActivity.RequestStatus status);

}
