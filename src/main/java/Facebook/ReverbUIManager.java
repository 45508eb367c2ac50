/*
 * Answers Account Kit's per-step questions from constructor arguments: a button type that depends
 * on the sign-in step, and one text position for every step, while the theme id goes to the base
 * class.
 */
package Facebook;

import com.facebook.accountkit.ui.BaseUIManager;
import com.facebook.accountkit.ui.ButtonType;
import com.facebook.accountkit.ui.LoginFlowState;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.TextPosition;

/**
 * The app's look for Account Kit's sign-in screens: its buttons, the login type and where the text stands.
 */
public class ReverbUIManager extends BaseUIManager {
    private final ButtonType confirmButton;
    private final ButtonType entryButton;
    private final LoginType loginType;
    private final TextPosition textPosition;

    public ReverbUIManager(ButtonType confirmButton, ButtonType entryButton, LoginType loginType, TextPosition textPosition, int themeResourceId) {
        super(themeResourceId);
        this.confirmButton = confirmButton;
        this.entryButton = entryButton;
        this.loginType = loginType;
        this.textPosition = textPosition;
    }

    @Override
    public ButtonType getButtonType(final LoginFlowState state) {
        // Phone and email entry screens get entryButton, the code screen gets confirmButton, and
        // every other state keeps the base class's choice.
        switch (state) {
            case PHONE_NUMBER_INPUT:
            case EMAIL_INPUT:
                return entryButton;
            case CODE_INPUT:
                return confirmButton;
            default:
                return super.getButtonType(state);
        }
    }

    @Override
    public TextPosition getTextPosition(final LoginFlowState state) {
        // The same position is returned whatever the state.
        return textPosition;
    }
}
