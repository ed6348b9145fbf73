/*
 * A holder for the customer's email, first and last name, and telephone. All four are Strings that
 * can be changed through the setters. Nothing validates them, and each stays null until its setter
 * runs.
 */
package com.eltarix.model;

/**
 * Customer profile held by UserLogin.
 */
public class UserProfile {

    private String email;
    private String firstName;
    private String lastName;
    private String telephone;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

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

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
