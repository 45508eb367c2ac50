// Stand-in for Crashlytics (not served); only the members this app calls. Reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
