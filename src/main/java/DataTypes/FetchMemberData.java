/*
 * Holds the shown state of one member: last and refreshed coordinate pairs, a uid and name,
 * battery level and state, a location name, a permission value, a colour code, a moving type,
 * arrive and leave markers, a location update time, and several flags. The constructor fills every
 * field. Every field except lastView also has a setter, so one instance can be updated in place.
 */
package DataTypes;

public class FetchMemberData {


    /**
     * The 0f initialisers are float literals widened to double 0.0. Like the other defaults, they
     * are always overwritten by the constructor.
     */
    private double lastLatitude = 0f;
    private double lastLongitude = 0f;
    private String uid = "";
    private String name = "";
    private int batteryLevel = 0;
    private int batteryState = 0;
    private String locationName = "";
    private int locationPermission = 0;
    private String colorCode = "";
    /**
     * The -1 default never shows on a constructed object, because the only constructor assigns
     * movingType from its argument.
     */
    private int movingType = -1;
    private boolean isJourneyOff = false;
    private boolean isInvite;
    /**
     * isArrive and isLeave are ints despite their names. Their getters isArrive() and isLeave()
     * return int, so callers compare them with numbers instead of testing them as booleans.
     */
    private int isArrive;
    private int isLeave;
    private long locUpdateTime;
    /**
     * Has a getter isLastView but no setter, so it keeps the value given to the constructor.
     */
    private boolean lastView;
    private boolean isCircleOn;
    /**
     * A second coordinate pair kept beside lastLatitude and lastLongitude. This class never copies
     * one pair into the other, so each is updated only through its own setters.
     */
    private double refreshLatitude;
    private double refreshLongitude;

    /**
     * Parameter order differs from declaration order. movingType and isJourneyOff come last, after
     * the refresh coordinates. Same-typed neighbours such as batteryLevel and batteryState,
     * isArrive and isLeave, or the two latitude and longitude pairs can be swapped without a
     * compile error.
     */
    public FetchMemberData(double lastLatitude, double lastLongitude, String uid, String name, int batteryLevel, int batteryState, String locationName, int locationPermission, String colorCode, boolean isInvite, int isArrive, int isLeave, long locUpdateTime, boolean lastView, boolean isCircleOn, double refreshLatitude, double refreshLongitude, int movingType, boolean isJourneyOff) {
        this.lastLatitude = lastLatitude;
        this.lastLongitude = lastLongitude;
        this.uid = uid;
        this.name = name;
        this.batteryLevel = batteryLevel;
        this.batteryState = batteryState;
        this.locationName = locationName;
        this.locationPermission = locationPermission;
        this.colorCode = colorCode;
        this.isInvite = isInvite;
        this.isArrive = isArrive;
        this.isLeave = isLeave;
        this.locUpdateTime=locUpdateTime;
        this.lastView=lastView;
        this.isCircleOn=isCircleOn;
        this.refreshLatitude=refreshLatitude;
        this.refreshLongitude=refreshLongitude;
        this.movingType=movingType;
        this.isJourneyOff=isJourneyOff;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryState() {
        return batteryState;
    }

    public String getColorCode() {
        return colorCode;
    }

    public double getLastLatitude() {
        return lastLatitude;
    }

    public double getLastLongitude() {
        return lastLongitude;
    }

    public long getLocUpdateTime() {
        return locUpdateTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getLocationPermission() {
        return locationPermission;
    }

    public int getMovingType() {
        return movingType;
    }

    public String getName() {
        return name;
    }

    public double getRefreshLatitude() {
        return refreshLatitude;
    }

    public double getRefreshLongitude() {
        return refreshLongitude;
    }

    public String getUid() {
        return uid;
    }

    public int isArrive() {
        return isArrive;
    }

    public boolean isCircleOn() {
        return isCircleOn;
    }

    public boolean isInvite() {
        return isInvite;
    }

    public boolean isJourneyOff() {
        return isJourneyOff;
    }

    public boolean isLastView() {
        return lastView;
    }

    public int isLeave() {
        return isLeave;
    }

    public void setArrive(int arrive) {
        isArrive = arrive;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    public void setCircleOn(boolean circleOn) {
        isCircleOn = circleOn;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setInvite(boolean invite) {
        isInvite = invite;
    }

    public void setJourneyOff(boolean journeyOff) {
        isJourneyOff = journeyOff;
    }

    public void setLastLatitude(double lastLatitude) {
        this.lastLatitude = lastLatitude;
    }

    public void setLastLongitude(double lastLongitude) {
        this.lastLongitude = lastLongitude;
    }

    public void setLeave(int leave) {
        isLeave = leave;
    }

    public void setLocUpdateTime(long locUpdateTime) {
        this.locUpdateTime = locUpdateTime;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationPermission(int locationPermission) {
        this.locationPermission = locationPermission;
    }

    public void setMovingType(int movingType) {
        this.movingType = movingType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRefreshLatitude(double refreshLatitude) {
        this.refreshLatitude = refreshLatitude;
    }

    public void setRefreshLongitude(double refreshLongitude) {
        this.refreshLongitude = refreshLongitude;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
