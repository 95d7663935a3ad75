/*
 * Checks for form fields: each public method throws CodedException carrying a string resource id
 * for the message to show, and returns normally when the value passes. Most of them hand the
 * emptiness test to validateNotEmpty, and some then add a format or range check with a more
 * specific message.
 */
package com.daltara.app.utils;

import android.util.Patterns;

import com.ourcartapp.R;
import com.daltara.app.enums.Country;
import com.daltara.app.exceptions.CodedException;

public class FormValidator {

    public static void validateBirthday(long time) throws CodedException{
        // A time of 0 counts as no birthday given.
        validateNotEmpty(time, R.string.please_indicate_birthday);
    }
    public static void validateHouseholdSize(Integer houseSize) throws CodedException {
        validateNotEmpty(houseSize, R.string.please_select_household_size);
        // validate house size range
        if (houseSize < 1 || houseSize > 5)
            throw new CodedException(R.string.please_select_household_size);
    }

    /**
     * Treats an empty string, false, 0L and 0 as empty, and lets any other type or value pass. The
     * argument must not be null, since obj.getClass() is called on it.
     */
    private static void validateNotEmpty(Object obj, int error) throws CodedException{
        if (obj instanceof String && ((String) obj).isEmpty())
            throw new CodedException(error);
        if ((obj.getClass() == boolean.class || obj instanceof Boolean) && !(Boolean) obj)
            throw new CodedException(error);
        if ((obj.getClass() == long.class || obj instanceof Long) && (Long) obj == 0)
            throw new CodedException(error);
        if ((obj.getClass() == int.class || obj instanceof Integer) && (Integer) obj == 0)
            throw new CodedException(error);
    }

    public static void validateEmail(String email) throws CodedException {
        validateNotEmpty(email, R.string.please_enter_email_address);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            throw new CodedException(R.string.please_enter_valid_email_address);
    }

    public static void validateZipCode(String zipCode, Country country) throws CodedException {
        validateNotEmpty(zipCode, R.string.please_enter_zip_code);
            // The default pattern is five digits with an optional four-digit extension after a
            // space or hyphen, so "12345" and "12345-6789" both pass.
            String regexp = "^\\d{5}([ \\-]?\\d{4})?$";
            if (country == Country.CANADA)
                regexp = "^[ABCEGHJKLMNPRSTVXY]\\d[A-Z] *\\d[A-Z]\\d$";
            if (!zipCode.matches(regexp)) {
                throw new CodedException(R.string.please_enter_valid_zip_code);
            }
    }

    public static void validateTermsAgreed(boolean agreed) throws CodedException {
        validateNotEmpty(agreed, R.string.please_agree_to_terms_of_use);
    }

    public static void validateMobile(String mobile) throws CodedException {
        validateNotEmpty(mobile, R.string.please_enter_mobile);
    }

    public static void validatePhone(String phone) throws CodedException {
        validateNotEmpty(phone, R.string.please_enter_phone);
    }

    public static void validateCity(String city) throws CodedException {
        validateNotEmpty(city, R.string.please_enter_city);
    }

    public static void validateApartment(String apartment) throws CodedException {
        validateNotEmpty(apartment, R.string.please_enter_apartment);
    }

    public static void validateAddress(String address) throws CodedException {
        validateNotEmpty(address, R.string.please_enter_address);
    }

    public static void validateFullName(String fullName) throws CodedException {
        validateNotEmpty(fullName, R.string.please_enter_full_name);
        // Splits at the first space only: "A B" yields "A" and "B", while " B" or "A " leaves one
        // part empty after trimming and fails.
        int space = fullName.indexOf(' ');
        if (space == -1)
            throw new CodedException(R.string.please_enter_full_name);
        String firstName = fullName.substring(0, space).trim();
        String lastName = fullName.substring(space + 1, fullName.length()).trim();
        validateNotEmpty(firstName, R.string.please_enter_full_name);
        validateNotEmpty(lastName, R.string.please_enter_full_name);
    }

    public static void validateGender(String gender) throws CodedException {
        validateNotEmpty(gender, R.string.please_select_gender);
        // The comparison ignores case, so "male" and "Female" both pass.
        if (!gender.toUpperCase().equals("MALE") && !gender.toUpperCase().equals("FEMALE"))
            throw new CodedException(R.string.please_select_valid_gender);
    }

    public static void validateCode(String code) throws CodedException{
        validateNotEmpty(code, R.string.please_enter_code);
    }
}
