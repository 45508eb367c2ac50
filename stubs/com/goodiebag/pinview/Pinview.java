// Stand-in for goodiebag's Pinview (not served); only the members this app calls. One text box
// that takes up to six characters and tells its listener once all six are entered.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * One EditText holds the whole pin, while goodiebag's Pinview is a row of separate boxes, one per
 * character. The length here is fixed at six.
 */
public class Pinview extends EditText {
    private static final int PIN_LENGTH = 6;

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    private PinViewEventListener listener;
    private boolean settingValue;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PIN_LENGTH && listener != null) {
                    listener.onDataEntered(Pinview.this, !settingValue);
                }
            }
        });
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    public String getValue() {
        return getText().toString();
    }

    public void setValue(String value) {
        settingValue = true;
        try {
            setText(value);
        } finally {
            settingValue = false;
        }
    }
}
