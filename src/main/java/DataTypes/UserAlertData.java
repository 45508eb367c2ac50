/*
 * Pairs a SwitchCompat widget with a separate boolean. Setting one never updates the other, so the
 * stored value and the widget's checked state can differ until a caller brings them into line.
 */
package DataTypes;

import android.support.v7.widget.SwitchCompat;

public class UserAlertData {
    private SwitchCompat switchCompat;
    private boolean switchValue;

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    public boolean isSwitchValue() {
        return switchValue;
    }

    public void setSwitchCompat(SwitchCompat switchCompat) {
        this.switchCompat = switchCompat;
    }

    public void setSwitchValue(boolean switchValue) {
        this.switchValue = switchValue;
    }
}
