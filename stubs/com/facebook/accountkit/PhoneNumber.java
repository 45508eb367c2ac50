// Stand-in for Facebook Account Kit's PhoneNumber (not served); only the members this app calls.
package com.facebook.accountkit;

public class PhoneNumber {
    private final String countryCode;
    private final String number;

    public PhoneNumber(String countryCode, String number) {
        this.countryCode = countryCode;
        this.number = number;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return "+" + countryCode + number;
    }
}
