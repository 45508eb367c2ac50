package Interfaces;

/**
 * Lets the search history fragment be cleared or reloaded from outside.
 */
public interface ServiceCallBackFragment {
    boolean clearData();

    void refreshList();
}
