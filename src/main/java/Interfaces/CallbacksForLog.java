package Interfaces;

/**
 * Tells the call log screen to re-sort or reload its list.
 */
public interface CallbacksForLog {
    void refreshSort(String sort);

    void refreshLog();

    void refreshLogTemp(boolean isPullToRefresh);
}
