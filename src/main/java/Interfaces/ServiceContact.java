package Interfaces;

/**
 * Tells the contact list that the contacts have changed.
 */
public interface ServiceContact {
    void refreshContact();
}
