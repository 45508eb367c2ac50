// Stand-in for Facebook Account Kit's AccountKit (not served); only the members this app calls.
// The current account is the one ui.AccountKitActivity signed in, until logOut.
package com.facebook.accountkit;

public final class AccountKit {
    private static Account currentAccount;

    private AccountKit() {
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (currentAccount == null) {
            callback.onError(new AccountKitError(AccountKitError.Type.NOT_LOGGED_IN));
        } else {
            callback.onSuccess(currentAccount);
        }
    }

    /** Called by the stand-in's AccountKitActivity when the right code was typed. */
    public static void logIn(Account account) {
        currentAccount = account;
    }

    public static void logOut() {
        currentAccount = null;
    }
}
