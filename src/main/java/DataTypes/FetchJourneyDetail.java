/*
 * Describes one journey: an id, start and end coordinates, start and end times, max and average
 * speed as ints, a travel type, a list of FetchTravelDetail entries, a total distance and an event
 * count. Most values are fixed by the constructor. Only the image-load flag, the loading flag and
 * totalEvent have setters, so these are the parts a caller can change on an existing instance.
 * isOwn, isDriving and showEndRow can only be read.
 */
package DataTypes;

import java.util.List;

public class FetchJourneyDetail {
    private long journeyId;
    private double latitudeStart;
    private double longitudeStart;
    private double latitudeEnd;
    private double longitudeEnd;
    private long timeStart;
    private long timeEnd;
    /**
     * The 0 initialiser never shows, because the only constructor always assigns maxSpeed from its
     * argument.
     */
    private int maxSpeed = 0;
    /**
     * Speeds are stored as int while distanceJourneyTotal is a double, so any fraction must
     * already be dropped by whoever computes the speeds.
     */
    private int avgSpeed;
    private int travelType;
    /**
     * Stored as passed, not copied. getmTravelList returns the same list, so changes made through
     * either reference are shared, and the getter returns null if null was passed.
     */
    private List<FetchTravelDetail> mTravelList;
    private boolean isOwn;
    private boolean isDriving;
    private boolean showEndRow;
    private double distanceJourneyTotal;
    private boolean isImageLoad;
    private boolean isLoading;
    private int totalEvent;



    /**
     * Takes eighteen positional arguments. The four coordinates come as start latitude, start
     * longitude, end latitude, end longitude, and maxSpeed comes before avgSpeed. Mixing up
     * same-typed neighbours compiles without error, for example swapping the two latitudes.
     */
    public FetchJourneyDetail(long journeyId, double latitudeStart, double longitudeStart, double latitudeEnd, double longitudeEnd, long timeStart, long timeEnd, int maxSpeed,int avgSpeed, int travelType, List<FetchTravelDetail> mTravelList, boolean isOwn, boolean isDriving, boolean showEndRow,double distanceJourneyTotal,boolean isImageLoad,boolean isLoading,int totalEvent) {
        this.journeyId = journeyId;
        this.latitudeStart = latitudeStart;
        this.longitudeStart = longitudeStart;
        this.latitudeEnd = latitudeEnd;
        this.longitudeEnd = longitudeEnd;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.maxSpeed=maxSpeed;
        this.avgSpeed = avgSpeed;
        this.travelType = travelType;
        this.mTravelList = mTravelList;
        this.isOwn = isOwn;
        this.isDriving = isDriving;
        this.showEndRow = showEndRow;
        this.distanceJourneyTotal=distanceJourneyTotal;
        this.isImageLoad=isImageLoad;
        this.isLoading=isLoading;
        this.totalEvent=totalEvent;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public double getDistanceJourneyTotal() {
        return distanceJourneyTotal;
    }

    public long getJourneyId() {
        return journeyId;
    }

    public double getLatitudeEnd() {
        return latitudeEnd;
    }

    public double getLatitudeStart() {
        return latitudeStart;
    }

    public double getLongitudeEnd() {
        return longitudeEnd;
    }

    public double getLongitudeStart() {
        return longitudeStart;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public int getTotalEvent() {
        return totalEvent;
    }

    public int getTravelType() {
        return travelType;
    }

    public List<FetchTravelDetail> getmTravelList() {
        return mTravelList;
    }

    public boolean isDriving() {
        return isDriving;
    }

    public boolean isImageLoad() {
        return isImageLoad;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public boolean isShowEndRow() {
        return showEndRow;
    }

    /**
     * setImageLoad and setLoading change the two progress flags in place, so the same instance can
     * be updated while its image or data loads.
     */
    public void setImageLoad(boolean imageLoad) {
        isImageLoad = imageLoad;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setTotalEvent(int totalEvent) {
        this.totalEvent = totalEvent;
    }
}
