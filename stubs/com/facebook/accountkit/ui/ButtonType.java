// Stand-in for Facebook Account Kit's ui.ButtonType (not served): the label of a sign-in screen's button.
package com.facebook.accountkit.ui;

public enum ButtonType {
    BEGIN, CONFIRM, CONTINUE, LOG_IN, NEXT, OK, SEND, START, SUBMIT
}
