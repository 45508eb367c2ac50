package Interfaces;

/**
 * Tells the daily steps screen that the step data has changed.
 */
public interface CallbacksForStepsDaily {
    void refreshList();
}
