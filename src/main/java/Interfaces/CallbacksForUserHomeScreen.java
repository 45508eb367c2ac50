package Interfaces;

/**
 * Lets the tracker service update the user's own home screen while it is bound.
 */
public interface CallbacksForUserHomeScreen {
    void refreshLocationOff();

    void refreshOwn(double latitude, double longitude, long time, String address, String uid, boolean update, boolean updateLng, boolean locationChanged, int type);
}
