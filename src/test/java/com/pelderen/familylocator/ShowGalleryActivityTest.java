/*
 * Tests of the business owner's photo gallery for a location. galleryWithAPhoto drives the whole
 * add flow: it grants storage and camera permissions, opens the gallery from the edit screen,
 * picks from the gallery menu, supplies a 300 by 200 PNG as the picker's result, saves it in the
 * crop screen, returns the crop result, and waits for the location to hold one photo. The tests
 * then check the server's photo list, the full-screen view fetching a deleted file again, and
 * deleting the photo.
 */
package com.pelderen.familylocator;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.PopupMenu;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

import DataTypes.FetchImage;
import crop.CropImageFram;
import services.TrackerService;
import utils.ConstantProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowGalleryActivityTest extends AppTest {

    /** The owner's gallery for the location, opened from its edit screen, with a photo picked from the gallery, cropped and uploaded. */
    private static ShowGalleryActivity galleryWithAPhoto(Owner owner) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Edits the owner's first location, position 0.
        EditBusinessLocationActivity edit = Robolectric.buildActivity(EditBusinessLocationActivity.class, new Intent().putExtra("address_position", 0)).setup().get();
        edit.findViewById(R.id.tv_photos).performClick();
        final ShowGalleryActivity gallery = Robolectric.buildActivity(ShowGalleryActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();

        gallery.findViewById(R.id.addImages).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem fromGallery = menu.getMenu().findItem(R.id.Gallery);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(fromGallery);
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        File picture = new File(app().getCacheDir(), "shop.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The picked image is a real PNG file in the cache directory, returned to the gallery
            // as a file Uri.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        CropImageFram crop = Robolectric.buildActivity(CropImageFram.class, cropIntent).setup().get();
        crop.findViewById(R.id.save).performClick();
        // The saved crop is 200 wide, the shorter side of the 300 by 200 picture.
        assertEquals(200, ConstantProvider.mImage.getWidth());
        // The crop result carries no data intent.
        shadowOf(gallery).receiveResult(cropIntent, Activity.RESULT_OK, null);
        waitUntil(() -> owner.location().arrBussPhotos.size() == 1);
        return gallery;
    }

    private static JSONArray photosOnServer(Owner owner) throws Exception {
        // The server's photo list for the first business's first location.
        return owner.onServer().getJSONObject(0).getJSONArray("lInfo").getJSONObject(0).getJSONArray("photoInfo");
    }

    @Test
    public void ownerAddsAPhotoAndPagesItFullScreenFetchingItWhenMissing() throws Exception {
        Owner owner = Owner.signedIn();
        ShowGalleryActivity gallery = galleryWithAPhoto(owner);
        FetchImage photo = ConstantProvider.bitmapMap.values().iterator().next();
        // The md5 of the one cached photo is the entry the server holds.
        assertEquals(photo.getMd5(), photosOnServer(owner).getString(0));
        // After one photo the done label reads "1/10".
        assertEquals("1/10", gallery.<android.widget.TextView>findViewById(R.id.done).getText().toString());

        final File file = new File(photo.getPath());
        // Removing the file means the full-screen screen has to fetch the photo again.
        assertTrue(file.delete());
        ((GridView) gallery.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        TrackerService service = Robolectric.buildService(TrackerService.class).create().get();
        // Binding TrackerService is routed to a real service instance, so the full-screen screen's
        // bind to it succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app(), TrackerService.class), service.onBind(null));
        Robolectric.buildActivity(HighImageActivity.class, shadowOf(gallery).getNextStartedActivity()).setup();
        // The file reappearing shows that the fetch ran.
        waitUntil(file::exists);
    }

    @Test
    public void ownerDeletesAPhoto() throws Exception {
        Owner owner = Owner.signedIn();
        ShowGalleryActivity gallery = galleryWithAPhoto(owner);
        GridView grid = gallery.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the in-memory bitmap map and the grid must be empty before the server and location
        // are checked.
        waitUntil(() -> ConstantProvider.bitmapMap.isEmpty() && grid.getAdapter().getCount() == 0);

        assertEquals(0, photosOnServer(owner).length());
        assertFalse(owner.location().arrBussPhotos.iterator().hasNext());
    }
}
