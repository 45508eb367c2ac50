// Stand-in for the Truecaller SDK's ITrueCallback (not served); only the members this app calls.
package com.truecaller.android.sdk;

public interface ITrueCallback {
    void onSuccesProfileShared(TrueProfile profile);

    void onFailureProfileShared(TrueError error);
}
