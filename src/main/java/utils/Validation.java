package utils;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Field checks for the forms. Each clears the field's error, then sets "required" on an empty
 * required field or a format message on text that does not match, and returns whether it passed.
 * An empty optional field passes.
 */
public class Validation {

    private static final String CODE_REGEX = "\\d{6}";
    private static final String PHONE_REGEX = "\\d{5,15}";

    public static boolean isCode(EditText editText, boolean required) {
        return isValid(editText, CODE_REGEX, "enter the 6-digit code", required);
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, Patterns.EMAIL_ADDRESS.pattern(), "invalid email", required);
    }

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX, "invalid phone number", required);
    }

    private static boolean isValid(EditText editText, String regex, String errorMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.isEmpty()) {
            if (required)
                editText.setError("required");
            return !required;
        }
        if (!text.matches(regex)) {
            editText.setError(errorMsg);
            return false;
        }
        return true;
    }
}
