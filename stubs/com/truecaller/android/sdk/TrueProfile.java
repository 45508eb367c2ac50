// Stand-in for the Truecaller SDK's TrueProfile (not served); only the members this app calls.
package com.truecaller.android.sdk;

public class TrueProfile {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String countryCode;
    public String email;
}
