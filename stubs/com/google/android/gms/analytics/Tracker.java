// Stand-in for Google Analytics' Tracker (not served); only the members this app calls.
// Analytics can't be had here: hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
