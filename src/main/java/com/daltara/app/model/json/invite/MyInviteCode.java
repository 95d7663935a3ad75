/*
 * Read-only holder of inviteCode and requestSource; inviteCode is package-private, so same-package
 * classes can also write it.
 */
package com.daltara.app.model.json.invite;

/**
 * Invite code POJO
 */

public class MyInviteCode {
    String inviteCode;
    private String requestSource;

    public String getInviteCode() {
        return inviteCode;
    }


    public String getRequestSource() {
        return requestSource;
    }
}
