// Stand-in for Facebook Account Kit's AccountKitCallback (not served); only the members this app calls.
package com.facebook.accountkit;

public interface AccountKitCallback<T> {
    void onSuccess(T result);

    void onError(AccountKitError error);
}
