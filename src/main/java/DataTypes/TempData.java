/*
 * Mutable scratch record of two parallel sets of values, curr and recent, each with a speed, a
 * mode, a location name and coordinates. It also holds currJourneyDistance, a separate
 * journeyDistance, a previousSpeed and an avoidClear flag. It has no logic, since every method is
 * a plain getter or setter, so moving curr values into recent ones or resetting them is left to
 * whoever holds the instance.
 */
package DataTypes;

public class TempData {
    /**
     * Speeds and distances are floats while coordinates are doubles, so passing a double into a
     * float setter needs an explicit cast and loses precision.
     */
    private float currSpeed = 0.0f;
    private float currJourneyDistance = 0.0f;
    /**
     * Both mode fields start at -1 rather than 0, so a fresh instance reports -1 from getCurrMode
     * and getRecentMode until a setter runs.
     */
    private int currMode = -1;
    private String currLocationName = "";
    private double currLatitude = 0.0;
    private double currLongitude = 0.0;
    private float previousSpeed = 0.0f;
    private float recentSpeed = 0.0f;
    /**
     * journeyDistance is a separate field from currJourneyDistance, and setting one leaves the
     * other unchanged.
     */
    private float journeyDistance = 0.0f;
    private int recentMode = -1;
    private String recentLocationName = "";
    private double recentLatitude = 0.0;
    private double recentLongitude = 0.0;
    /**
     * Defaults to false and changes only through setAvoidClear; no method here reads it to decide
     * anything.
     */
    private boolean avoidClear = false;

    public float getCurrJourneyDistance() {
        return currJourneyDistance;
    }

    public double getCurrLatitude() {
        return currLatitude;
    }

    public String getCurrLocationName() {
        return currLocationName;
    }

    public double getCurrLongitude() {
        return currLongitude;
    }

    public int getCurrMode() {
        return currMode;
    }

    public float getCurrSpeed() {
        return currSpeed;
    }

    public float getJourneyDistance() {
        return journeyDistance;
    }

    public float getPreviousSpeed() {
        return previousSpeed;
    }

    public double getRecentLatitude() {
        return recentLatitude;
    }

    public String getRecentLocationName() {
        return recentLocationName;
    }

    public double getRecentLongitude() {
        return recentLongitude;
    }

    public int getRecentMode() {
        return recentMode;
    }

    public float getRecentSpeed() {
        return recentSpeed;
    }

    public boolean isAvoidClear() {
        return avoidClear;
    }

    public void setAvoidClear(boolean avoidClear) {
        this.avoidClear = avoidClear;
    }

    public void setCurrJourneyDistance(float currJourneyDistance) {
        this.currJourneyDistance = currJourneyDistance;
    }

    public void setCurrLatitude(double currLatitude) {
        this.currLatitude = currLatitude;
    }

    public void setCurrLocationName(String currLocationName) {
        this.currLocationName = currLocationName;
    }

    public void setCurrLongitude(double currLongitude) {
        this.currLongitude = currLongitude;
    }

    public void setCurrMode(int currMode) {
        this.currMode = currMode;
    }

    public void setCurrSpeed(float currSpeed) {
        this.currSpeed = currSpeed;
    }

    public void setJourneyDistance(float journeyDistance) {
        this.journeyDistance = journeyDistance;
    }

    public void setPreviousSpeed(float previousSpeed) {
        this.previousSpeed = previousSpeed;
    }

    public void setRecentLatitude(double recentLatitude) {
        this.recentLatitude = recentLatitude;
    }

    public void setRecentLocationName(String recentLocationName) {
        this.recentLocationName = recentLocationName;
    }

    public void setRecentLongitude(double recentLongitude) {
        this.recentLongitude = recentLongitude;
    }

    public void setRecentMode(int recentMode) {
        this.recentMode = recentMode;
    }

    public void setRecentSpeed(float recentSpeed) {
        this.recentSpeed = recentSpeed;
    }
}
