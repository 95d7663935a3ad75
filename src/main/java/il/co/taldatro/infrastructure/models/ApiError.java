package il.co.taldatro.infrastructure.models;

import com.android.volley.VolleyError;

/**
 * An error answered by the server: Gson fills it from the error body's "errorCode" and "message".
 */
public class ApiError extends VolleyError {

    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
