// Stand-in for Fabric (not served); only the members this app calls. Crash reporting is a
// service that can't be had here: the kits are taken and nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
