package DataTypes;

public class FetchAlert {

    String uid = "", displayName, colorcode;
    /**
     * These fields have package access, so other classes in DataTypes can read or write them
     * directly without going through the getters.
     */
    int driving = 0, battery = 0, speed = 0, reminder = 0, emergency = 0;

    public FetchAlert(String uid, int driving, int battery, int speed, int reminder, int emergency, String displayName, String colorcode) {
        this.uid = uid;
        this.driving = driving;
        this.battery = battery;
        this.speed = speed;
        this.reminder = reminder;
        this.emergency = emergency;
        this.displayName = displayName;
        this.colorcode = colorcode;
    }

    public int getBattery() {
        return battery;
    }

    public String getColorcode() {
        return colorcode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDriving() {
        return driving;
    }

    public int getEmergency() {
        return emergency;
    }

    public int getReminder() {
        return reminder;
    }

    public int getSpeed() {
        return speed;
    }

    public String getUid() {
        return uid;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }
}
