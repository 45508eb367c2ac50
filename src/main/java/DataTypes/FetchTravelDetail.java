/*
 * Carries one point of travel data: a location name, ids, coordinates, a speed, four boolean
 * flags, two long times, the travelTypeT number and a journey distance. All fourteen values are
 * set once by the constructor and read through getters. Nothing is validated or derived, so
 * isHighSpeed, for instance, is whatever the caller passed and is not computed from speed.
 */
package DataTypes;

public class FetchTravelDetail {
    private String locationName;
    private int travelId;
    private String uid;
    private double latitude;
    private double longitude;
    private boolean hardBreaking;
    private boolean rapidAccelerate;
    private int speed;
    private boolean phoneUsed;
    private long timeTravel;
    private int travelTypeT;
    private long stopTime;
    private boolean highSpeed;
    /**
     * The 0.0 default is always replaced, because the constructor assigns journeyDistance from its
     * last argument.
     */
    private double journeyDistance = 0.0;

    /**
     * Arguments are positional. hardBreaking and rapidAccelerate are adjacent booleans, and
     * timeTravel and stopTime are both longs, so swapping either pair compiles and stores the
     * values in the wrong fields.
     */
    public FetchTravelDetail(String locationName, int travelId, String uid, double latitude, double longitude,
                             boolean hardBreaking, boolean rapidAccelerate, int speed, boolean phoneUsed, long timeTravel,
                             int travelTypeT, long stopTime, boolean highSpeed, double journeyDistance) {
        this.locationName = locationName;
        this.travelId = travelId;
        this.uid = uid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.hardBreaking = hardBreaking;
        this.rapidAccelerate = rapidAccelerate;
        this.speed = speed;
        this.phoneUsed = phoneUsed;
        this.timeTravel = timeTravel;
        this.travelTypeT = travelTypeT;
        this.stopTime = stopTime;
        this.highSpeed = highSpeed;
        this.journeyDistance = journeyDistance;
    }

    public double getJourneyDistance() {
        return journeyDistance;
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

    public int getSpeed() {
        return speed;
    }

    public long getStopTime() {
        return stopTime;
    }

    public long getTimeTravel() {
        return timeTravel;
    }

    public int getTravelId() {
        return travelId;
    }

    public int getTravelTypeT() {
        return travelTypeT;
    }

    public String getUid() {
        return uid;
    }

    public boolean isHardBreaking() {
        return hardBreaking;
    }

    public boolean isHighSpeed() {
        return highSpeed;
    }

    public boolean isPhoneUsed() {
        return phoneUsed;
    }

    public boolean isRapidAccelerate() {
        return rapidAccelerate;
    }
}
