// Stand-in for Google Maps' CameraUpdate (not served): a camera move, worked out against the
// current camera and the map's size in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
