/*
 * Request that hands back the response body as a String decoded as UTF-8, with cache headers taken
 * from the response. It always passes false for shouldCache and no error listener, so errors reach
 * only a dispatcher context.
 */
package il.co.taldatro.infrastructure.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import il.co.taldatro.infrastructure.activity.NetworkActivity;

import java.io.UnsupportedEncodingException;

public class StringRequest extends BaseRequest<String> {
    
    public StringRequest(Context context, int method, int taskId, String url, Response.Listener<String> responseListener) {
        super(context, method, taskId, url, false, responseListener);
    }

    /**
     * Shortcut for a GET request whose dispatcher is the given activity.
     */
    public static StringRequest create(NetworkActivity activity, int taskId, String url, Response.Listener<String> listener) {
        return new StringRequest(activity, Method.GET, taskId, url, listener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, "UTF-8");
        }
        catch (UnsupportedEncodingException ignore) {
            // Falls back to the platform default charset if UTF-8 is rejected.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
