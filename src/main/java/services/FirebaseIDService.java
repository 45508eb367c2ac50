package services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import utils.ApplicationLoader;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Overwrites the stored "token" preference with each refreshed token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        ApplicationLoader.editSharedString("token",refreshedToken);
    }

}
