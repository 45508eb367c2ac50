/*
 * Tests of the full-screen image screen. The @Before step grants storage writes. One test uploads
 * a 40 by 40 blue avatar for the searcher, opens it through ShowHighResImage.launch, waits for the
 * image to be saved and shown, and taps share. The other opens a Google place's photo from the
 * business details screen and expects the share control to be hidden.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import utils.UtilsMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShowHighResImageTest extends AppTest {

    @Before
    public void mayWritePhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Bitmap square(int color) {
        // A 40 by 40 bitmap filled with one colour is enough for an avatar the server can store
        // and return.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void theUsersOwnPhotoIsFetchedShownAndShared() throws Exception {
        JSONObject me = Directory.searcherInPune();
        // Encoded at quality 90 and sent as both the normal and the high-resolution avatar.
        String photo = UtilsMethod.bitmapToString(square(Color.BLUE), 90);
        call("POST", "user/update", new JSONObject().put("avatar", photo).put("avatarHighRes", photo), me);
        AppCompatActivity from = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // HelpActivity is only a host screen; rlList is passed as the view the launch starts from.
        ShowHighResImage.launch(from, from.findViewById(R.id.rlList), me.getString("uid"), "Sam", false, "");

        ShowHighResImage screen = Robolectric.buildActivity(ShowHighResImage.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The image is first saved under the user's uid, and only then shown in the image view.
        waitUntil(() -> UtilsMethod.getImageFromFloder(me.getString("uid")) != null);
        waitUntil(() -> ((ImageView) screen.findViewById(R.id.image)).getDrawable() != null);

        // The share chooser follows MediaStore.insertImage, which this host's SDK can't decode in;
        // the share runs up to there.
        screen.findViewById(R.id.fl_share).performClick();
        // Tapping share shows the openSharePopup toast.
        assertEquals(screen.getString(R.string.openSharePopup), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGooglePlacesPhotoOpensFullScreenWithoutSharing() throws Exception {
        Directory.searcherInPune();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The photo bytes are a 30 by 20 PNG made with the JVM's own image classes.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", png);
        server.addGooglePlace("Ibis Gallery", 18.5201, 73.8501, "4 Art Lane, Pune", 4.8, png.toByteArray(), "art_gallery");
        BusinessDetailsActivity details = Robolectric.buildActivity(BusinessDetailsActivity.class, Directory.searchAndOpen("ibis")).setup().get();

        LinearLayout photos = details.findViewById(R.id.ll_photos);
        // The details screen lists the place's single photo.
        assertEquals(1, photos.getChildCount());
        photos.getChildAt(0).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        // The full-screen intent marks the image as a Google one and carries an image reference.
        assertEquals(true, open.getBooleanExtra("isGoogle", false));
        assertNotNull(open.getStringExtra("imageRef"));
        ShowHighResImage screen = Robolectric.buildActivity(ShowHighResImage.class, open).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.fl_share).getVisibility());
    }
}
