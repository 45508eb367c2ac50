/*
 * Holds two on/off flags and two SwitchCompat widgets paired with them. Each getter returns what
 * its setter last stored, and nothing keeps a flag and its switch in step, so callers must update
 * both.
 */
package DataTypes;

import android.support.v7.widget.SwitchCompat;

public class AlertArriveData {

    private boolean arriveValue, leaveValue;
    /**
     * Both widget references stay null until their setters run, so getSwitchArrive and
     * getSwitchLeave return null before then.
     */
    private SwitchCompat switchArrive, switchLeave;

    public SwitchCompat getSwitchArrive() {
        return switchArrive;
    }

    public SwitchCompat getSwitchLeave() {
        return switchLeave;
    }

    public boolean isArriveValue() {
        return arriveValue;
    }

    public boolean isLeaveValue() {
        return leaveValue;
    }

    public void setArriveValue(boolean arriveValue) {
        this.arriveValue = arriveValue;
    }

    public void setLeaveValue(boolean leaveValue) {
        this.leaveValue = leaveValue;
    }

    public void setSwitchArrive(SwitchCompat switchArrive) {
        this.switchArrive = switchArrive;
    }

    public void setSwitchLeave(SwitchCompat switchLeave) {
        this.switchLeave = switchLeave;
    }
}
