/*
 * A plain mutable holder of twelve String fields with accessors and no validation. Nothing is set
 * on construction, so an Address starts empty and is filled field by field. Any getter called
 * before its setter returns null.
 */
package com.eltarix.model;

/**
 * Postal address held by ShippingAddress.
 */
public class Address {

    private String firstName;
    private String lastName;
    private String company;
    private String city;
    private String postCode;
    private String email;
    private String telephone;
    /**
     * The two street-line fields keep the underscore in their accessor names too: getAddress_1,
     * setAddress_1, getAddress_2 and setAddress_2.
     */
    private String address_1;
    private String address_2;
    private String country;
    /**
     * state and stateCode are set separately, and setting one never changes the other.
     */
    private String state;
    private String stateCode;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress_1() {
        return address_1;
    }

    public void setAddress_1(String address_1) {
        this.address_1 = address_1;
    }

    public String getAddress_2() {
        return address_2;
    }

    public void setAddress_2(String address_2) {
        this.address_2 = address_2;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}
