package com.daltara.app.model.json.account;

import com.daltara.app.enums.Country;
import com.daltara.app.exceptions.CodedException;
import com.daltara.app.utils.FormValidator;

/**
 * Account POJO. Wherever possible, this class will refer to the FormValidator to call the
 * appropriate checks for data validation.
 */

public class Account {
    /**
     * Only the setters for birth date, household size, email, full name, gender and zip code
     * validate before storing. Phone number, referrer and invite code are stored as given.
     */
    private String accountId;
    private String firstName;
    private String lastName;
    /**
     * Null means no birth date is set. getBirthDate reports this as 0.
     */
    private Long birthDate;
    private String zipCode;
    private String gender;
    private String email;
    private String phoneNumber;
    private String installReferrer;
    private String inviteCode;
    private String apiKey;
    /**
     * Null means the verified state was never set. isVerified and isVerifiedWithApiKey treat null
     * as false.
     */
    private Boolean verified;
    private Integer householdSize;
    private String fullName;

    public Account() {
        //Empty
    }


    /**
     * Stores the email as given, without the FormValidator check that setEmail runs.
     */
    public Account(String email) {
        this.email = email;
    }

    /**
     * Validate and set the unix time of birth date as a long value
     * @param unixTime long of time from date (epoch time)
     */
    public void setBirthDate(long unixTime) throws CodedException {
        // Validation runs before the assignment, so a rejected value leaves the previous birth
        // date in place.
        FormValidator.validateBirthday(unixTime);
        this.birthDate = unixTime;
    }

    /**
     * Merge the set profile fields from a given source account into this caller object.
     * @param account Account to merge into source account
     */
    public void mergeFrom(Account account) {
        // The source must not be null. Only fields the source has set overwrite this object, and
        // unset ones keep the current value. Birth date 0 counts as unset because getBirthDate
        // returns 0 for null, so a birth date of exactly 0 is never merged.
        if(account.getHouseholdSize() != null)
            householdSize = account.getHouseholdSize();
        if(account.getGender() != null)
            gender = account.getGender();
        if(account.getBirthDate() != 0)
            birthDate = account.getBirthDate();
        if(account.getZipCode() != null)
            zipCode = account.getZipCode();
    }

    /**
     * Set the amount of people in the household
     * @param householdSize number of people in household
     */
    public void setHouseholdSize(Integer householdSize) throws CodedException {
        // A rejected size throws before assignment and keeps the old value.
        FormValidator.validateHouseholdSize(householdSize);
        this.householdSize = householdSize;
    }

    /**
     * Set the phone number, usually for verification of account
     * @param phoneNumber phone number to verify
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Set whether or not this account is verified.
     * @param verified true if this is a verified user, false otherwise
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Whether or not a non-empty email is set.
     */
    public boolean hasEmail() {
        // An empty string counts the same as no email.
        return email != null && !email.isEmpty();
    }


    /**
     * Validate the given email and set as this user's email. Be sure to call #hasEmail() as the
     * user may not have set an email account yet.
     */
    public void setEmail(String email) throws CodedException {
        FormValidator.validateEmail(email);
        this.email = email;
    }

    /**
     * Whether or not this user is verified (see #isVerified()) and has a non-empty API key.
     */
    public boolean isVerifiedWithApiKey() {
        // Needs verified to be exactly true and the API key to be non-null and non-empty. Verified
        // with an empty key returns false.
        return verified != null && verified && apiKey != null && !apiKey.isEmpty();
    }

    /**
     * Validate and set the full name of the user.
     *
     * @param fullName full name of the user
     * @throws CodedException if the name is not valid
     */
    public void setFullName(String fullName) throws CodedException {
        FormValidator.validateFullName(fullName);
        this.fullName = fullName;
    }

    /**
     * Get the verified state.
     * @return true if phone number is verified for the current account.
     */
    public boolean isVerified() {
        // Guards against unboxing a null Boolean. Unset reads as not verified.
        return verified != null && verified;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Set the install referrer, e.g. the referral code of an invite.
     * @param referrer referral code of invite
     */
    public void setInstallReferrer(String referrer) {
        installReferrer = referrer;
    }

    /**
     * Get the account ID
     * @return account ID
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * Set the invite code of this user.
     * @param inviteCode invite code
     */
    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Get the invite code to share
     * @return String code representing the invite code of this user
     */
    public String getInviteCode() {
        return inviteCode;
    }

    /**
     * Validate the gender and store it in upper case.
     * @param gender must be set to valid gender or throw error
     * @throws CodedException if this is invalid
     */
    public void setGender(String gender) throws CodedException {
        // Validation sees the raw input. Only the stored copy is upper-cased, so "male" is stored
        // as "MALE".
        FormValidator.validateGender(gender);
        this.gender = gender.toUpperCase();
    }

    /**
     * Get first name of the user.
     * @return first name of user.
     */
    public String getFirstName() {
        return firstName;
    }


    /**
     * Set the zip code for this user, if this is invalid, this will throw an error.
     * @param zipCode zip code of user's territory
     * @throws CodedException indicating an invalid zip code
     */
    public void setZipCode(String zipCode) throws CodedException {
        // Zip codes are always checked against the US format, whatever the user's actual country.
        FormValidator.validateZipCode(zipCode, Country.US);
        this.zipCode = zipCode;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Get the last name of the user
     * @return last name of user.
     */
    public String getLastName() {
        return lastName;
    }


    /**
     * Get the full name of the user
     * @return string that is the full name (first name <space> last name)
     */
    public String getDisplayName() {
        return firstName + " " + lastName;
    }

    /**
     * Whether or not this user has an invite code
     * @return boolean that is true if invite code is set
     */
    public boolean hasInviteCode() {
        return inviteCode != null && !inviteCode.isEmpty();
    }

    /**
     * Grab the API key to associate with this user's credentials.
     * @return API key
     */
    public String getApiKey() {
        return apiKey;
    }

    public long getBirthDate() {
        // Null is reported as 0, which callers such as mergeFrom treat as "no birth date".
        return birthDate != null ? birthDate : 0;
    }

    /**
     * Gender of user
     * @return gender in upper case
     */
    public String getGender() {
        return gender;
    }

    /**
     * Count of people living in the user's home (spouse / kids / etc.)
     * @return amount of people in the household as integer
     */
    public Integer getHouseholdSize() {
        return householdSize;
    }

    /**
     * Get the zip code for this user.
     * @return zip code in user's country
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * Whether or not any profile field is missing.
     * @return true if one or more null profile fields, false if all fields are populated
     */
    public boolean isProfileIncomplete() {
        // Reads the raw fields, not the getters, so an unset birth date counts as missing here
        // rather than as 0.
        return birthDate == null || zipCode == null || householdSize == null || gender == null;
    }

    /**
     * Check if all profile fields are null.
     * @return true if all profile fields are null, false otherwise.
     */
    public boolean isProfileEmpty() {
        // Checks the same four fields as isProfileIncomplete, but all of them must be null for
        // this to return true.
        return birthDate == null && zipCode == null && householdSize == null && gender == null;
    }
}
