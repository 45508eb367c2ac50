/*
 * Checks that a new FCM token handed to the messaging service is kept in the "token" pref.
 */
package services;

import com.pelderen.familylocator.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class PushTokenTest extends AppTest {

    @Test
    public void aNewTokenIsKeptForSignIn() {
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onNewToken("token-2");

        assertEquals("token-2", prefs().getString("token", ""));
    }
}
