// Stand-in for Facebook Account Kit's ui.TextPosition (not served): where a sign-in screen's text stands.
package com.facebook.accountkit.ui;

public enum TextPosition {
    ABOVE_BODY, BELOW_BODY
}
