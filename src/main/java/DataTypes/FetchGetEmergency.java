/*
 * Holds one alert's position, place name, sender uid, sender name and time, all final and set only
 * by the constructor; every value but the uid can be read back.
 */
package DataTypes;

/**
 * One emergency alert received from a circle member: where and when it was sent, and by whom.
 */
public class FetchGetEmergency {

    private final double latitude;
    private final double longitude;
    private final String locationName;
    private final String uid;
    private final long time;
    private final String name;

    /**
     * Latitude comes before longitude, and both are doubles, so swapping them still compiles.
     */
    public FetchGetEmergency(double latitude, double longitude, String locationName, String uid, long time, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationName = locationName;
        this.uid = uid;
        this.time = time;
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }
}
