package Interfaces;

/**
 * Tells the user details screen to refresh its ad view or private tag.
 */
public interface CallbacksForUserDetails {
    void refreshAdView();

    void refreshPrivateTag(int privateTag);
}
