package Interfaces;

/**
 * Tells the business search results that images have been downloaded.
 */
public interface ServiceCallBackSearchFragment {
    void refreshImage();
}
