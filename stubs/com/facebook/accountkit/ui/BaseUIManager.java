// Stand-in for Facebook Account Kit's ui.BaseUIManager (not served): the base an app's own
// UI manager extends, holding its theme.
package com.facebook.accountkit.ui;

public class BaseUIManager implements UIManager {
    private final int themeResourceId;

    public BaseUIManager(int themeResourceId) {
        this.themeResourceId = themeResourceId;
    }

    public int getThemeId() {
        return themeResourceId;
    }

    /** Null: the step keeps its default button. */
    public ButtonType getButtonType(LoginFlowState state) {
        return null;
    }

    /** Null: the step keeps its default text position. */
    public TextPosition getTextPosition(LoginFlowState state) {
        return null;
    }
}
