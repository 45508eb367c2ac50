// Stand-in for Google Maps' UiSettings (not served); only the members this app calls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean gesturesEnabled = true;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
