// Stand-in for Google Maps' MapsInitializer (not served); only the members this app calls.
// The stand-in map needs no set-up: it always answers 0 (success).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
