package Interfaces;

/**
 * Tells a business screen that business images have been downloaded.
 */
public interface CallbacksRefreshBusinessImages {
    void refreshImagePart();
}
