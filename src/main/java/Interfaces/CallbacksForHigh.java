package Interfaces;

/**
 * Tells the high-resolution image screen that a new image has arrived.
 */
public interface CallbacksForHigh {
    void refreshHighImage();
}
