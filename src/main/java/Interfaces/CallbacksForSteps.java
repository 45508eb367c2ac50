package Interfaces;

/**
 * Tells the steps screen that the step data has changed.
 */
public interface CallbacksForSteps {
    void refreshList();
}
