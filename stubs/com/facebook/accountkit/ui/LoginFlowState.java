// Stand-in for Facebook Account Kit's ui.LoginFlowState (not served): the sign-in step a UI
// manager is asked about.
package com.facebook.accountkit.ui;

public enum LoginFlowState {
    PHONE_NUMBER_INPUT, EMAIL_INPUT, CODE_INPUT
}
