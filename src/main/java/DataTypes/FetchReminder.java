/*
 * Holds seven values fixed at construction (an id, text, a location name, coordinates, a time and
 * a user name), with getters and no setters.
 */
package DataTypes;

public class FetchReminder {
    private String what;
    private String locationName;
    private double latitude;
    private double longitude;
    private long time;
    private long reminderId;
    private String userName;

    /**
     * The startTime argument is stored in the field time and comes back from getTime. reminderId
     * comes first here, unlike the field order.
     */
    public FetchReminder(long reminderId, String what, String locationName, double latitude, double longitude, long startTime, String userName) {
        this.what = what;
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = startTime;
        this.reminderId = reminderId;
        this.userName = userName;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getReminderId() {
        return reminderId;
    }

    public long getTime() {
        return time;
    }

    public String getUserName() {
        return userName;
    }

    public String getWhat() {
        return what;
    }

}
