package DataTypes;

public class FetchCheckin {

    private String placeName, placeAddress;
    private double latitude, longitude;
    private long time, checkinId;
    private int placeId;

    /**
     * checkinId comes first and time sixth. Both are long, so passing them in the wrong order
     * compiles without error and stores them swapped.
     */
    public FetchCheckin(long checkinId, String placeName, String placeAddress, double latitude, double longitude, long time, int placeId) {
        this.placeName = placeName;
        this.placeAddress = placeAddress;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.checkinId = checkinId;
        this.placeId = placeId;
    }

    public long getCheckinId() {
        return checkinId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public String getPlaceName() {
        return placeName;
    }

    public long getTime() {
        return time;
    }

}
