package Interfaces;

/**
 * Tells the pending requests list that its data has changed.
 */
public interface CallbacksForPending {
    void refreshList();
}
