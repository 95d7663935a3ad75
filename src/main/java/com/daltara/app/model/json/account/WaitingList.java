package com.daltara.app.model.json.account;

/**
 * Register email connected to FullName for waiting list
 */
public class WaitingList {
    /**
     * Neither field is validated here, unlike Account.setEmail and Account.setFullName.
     */
    private String email;
    private String fullName;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
