package com.daltara.app.model.json.account;

/**
 * POJO used to generate a user to update the account with the phone number after
 * validating the verification code.
 */
public class PhoneVerification {
    private String phoneNumber;
    private String verificationCode;
    private Account user;

    /**
     * Leaves verificationCode null.
     */
    public PhoneVerification(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PhoneVerification(String phoneNumber, String verificationCode) {
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;
    }

    /**
     * Repeated calls return the same Account. Each call sets verified to true and copies the phone
     * number. verificationCode is not used here.
     */
    public Account buildUser() {
        if(user == null) user = new Account();
        user.setVerified(true);
        user.setPhoneNumber(phoneNumber);
        return user;
    }
}
