/*
 * Collects a winner's contact and mailing details. Most setters pass the value to a FormValidator
 * check first and store it only if no CodedException is thrown, so a rejected value leaves the
 * previous one in place. Notes, state and country are stored without any check.
 */
package com.daltara.app.model.json;

import com.daltara.app.enums.Country;
import com.daltara.app.exceptions.CodedException;
import com.daltara.app.utils.FormValidator;

public class Winner {
    private String name;
    private String email;
    private String street;
    private String apt;
    private String city;
    private String zip;
    private String tel;
    private String state;
    private String country;
    private String notes;

    public String getName() {
        return name;
    }

    public void setName(String name) throws CodedException {
        FormValidator.validateFullName(name);
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) throws CodedException {
        FormValidator.validateEmail(email);
        this.email = email;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) throws CodedException {
        FormValidator.validateAddress(street);
        this.street = street;
    }

    public String getApt() {
        return apt;
    }

    public void setApt(String apt) throws CodedException {
        FormValidator.validateApartment(apt);
        this.apt = apt;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) throws CodedException {
        FormValidator.validateCity(city);
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) throws CodedException {
        // The zip code is always checked with Country.US, whatever value the country field holds.
        FormValidator.validateZipCode(zip, Country.US);
        this.zip = zip;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) throws CodedException {
        FormValidator.validatePhone(tel);
        this.tel = tel;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Free text, stored with no validation and never throwing.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getState() {
        return state;
    }

    /**
     * Stored unchecked, and this class has no getter for country.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Stored as given; state plays no part in the zip check.
     */
    public void setState(String state) {
        this.state = state;
    }
}
