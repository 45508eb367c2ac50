// Stand-in for Facebook Account Kit's ui.LoginType (not served); only the members this app calls.
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL,
    PHONE
}
