/*
 * Wraps a push token string; the Gson Expose annotation keeps the field when Gson is set to
 * serialize only exposed fields.
 */
package com.daltara.app.model.json;

import com.google.gson.annotations.Expose;

public class PushToken {
    @Expose
    private String pushToken;

    public PushToken(String pushToken) {
        this.pushToken = pushToken;
    }

}
