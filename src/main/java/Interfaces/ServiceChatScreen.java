package Interfaces;

/**
 * Delivers a new enquiry chat message to the open chat screen.
 */
public interface ServiceChatScreen {
    void refreshChatScreen(String msg, String uid);
}
