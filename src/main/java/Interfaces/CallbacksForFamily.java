/*
 * Declares six refresh calls; the implementing screen supplies their behaviour, and only the names
 * and parameter order are fixed here.
 */
package Interfaces;

/**
 * Lets the tracker service update the family map screen while it is bound.
 */
public interface CallbacksForFamily {
    void refreshCircleOn(String uid, boolean isCircleOn);

    void refreshGetOut();

    void refreshLocationOff();

    /**
     * Fifteen parameters, six of them booleans in a row, so callers must keep the exact order;
     * swapping two flags still compiles.
     */
    void refreshMapView(int locationPermission, int batteryState, int batteryLevel, String locationName, double latitude, double longitude, String uid, long locationUpdateTime, boolean updatePermission, boolean updateBatteryState, boolean updateBatteryLevel, boolean updateLocationName, boolean updateLatitude, boolean updateLongitude, int movingType);

    void refreshMember(boolean api);

    void refreshOwn(double latitude, double longitude, String locationName, boolean isPermissionOnly, boolean isOwnUpdate, int movingType);
}
