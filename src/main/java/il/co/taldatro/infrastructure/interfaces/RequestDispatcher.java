package il.co.taldatro.infrastructure.interfaces;

import com.android.volley.VolleyError;
import il.co.taldatro.infrastructure.activity.NetworkActivity;

/**
 * Every method takes a request id alongside the request, its permissions, its data or its result.
 */
public interface RequestDispatcher {

    public <T>void sendRequest(final int requestId, final VolleyError request, final String[] permissions, T extras);

    public <T>void deliverResult(final int requestId, T result);

    public <Z,T>void sendRequestWithExtras(final int requestId, final String[] permissions, Z requestData, T requestExtras);

    public void setRequestStatus(final int requestId, final String[] permissions, final NetworkActivity.RequestStatus status);

}
