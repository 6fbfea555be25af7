/*
 * Stand-in for the address of a Google Pay payment (play-services-identity, not served); the
 * stand-in payments client gives no payment data, so none comes from it.
 */
package com.google.android.gms.identity.intents.model;

/**
 * Abstract in this stub, unlike the library's concrete class, so no address can be built here.
 */
public abstract class UserAddress {
    public abstract String getName();

    public abstract String getPhoneNumber();

    public abstract String getEmailAddress();

    public abstract String getPostalCode();

    public abstract String getCountryCode();

    public abstract String getAdministrativeArea();

    public abstract String getLocality();

    public abstract String getAddress1();

    public abstract String getAddress2();

    public abstract String getAddress3();

    public abstract String getAddress4();

    public abstract String getAddress5();

    public abstract String getSortingCode();

    public abstract String getCompanyName();

    public abstract boolean isPostBox();
}
