/*
 * Saves the device's messaging token into shared preferences under the key "token", both when the
 * token refreshes and when another service hands a new one to storeToken.
 */
package services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import utils.ApplicationLoader;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        storeToken(FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * Also called by MyInstanceIDListenerService.onNewToken with each new token.
     */
    static void storeToken(String refreshedToken) {
        ApplicationLoader.editSharedString("token",refreshedToken);
    }

}
