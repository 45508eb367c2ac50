/*
 * Checks that opening a member's photo from the home list fetches the large avatar from the
 * server, saves it to external storage and shows it at full size. The member uploads the same
 * 400×400 bitmap as both avatar and high-resolution avatar and joins a circle with this user,
 * while the contact cache is seeded with a 40×40 small photo, so the screen's result can be told
 * apart by width. Tapping the photo view in the member's home row starts ImageViewActivity, which
 * must write a file named by the member's uid and end up showing a 400-pixel-wide bitmap.
 */
package family;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.pelderen.familylocator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import de.hdodenhof.circleimageview.CircleImageView;
import utils.UtilsMethod;
import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageViewActivityTest extends SignedInTest {

    @Test
    public void aMembersPhotoIsFetchedBigAndKept() throws Exception {
        JSONObject ravi = newUser("Ravi");
        String photo = UtilsMethod.bitmapToString(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), 90);
        call("POST", "user/update", new JSONObject().put("avatar", photo).put("avatarHighRes", photo), ravi);
        joinedCircle(ravi, "Office");
        Photo small = new Photo(); // the small avatar the contact cache keeps
        small.setAvatarBitMap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        ContactsLoaderDB.imageMap.put(ravi.getString("uid"), small);
        // Write permission is granted so the large photo can be saved to disk; the test waits for
        // that file to exist.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        FamilyHomeScreen home = Robolectric.buildActivity(FamilyHomeScreen.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(rows).contains("Ravi"));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("Ravi")) {
                rows.getChildAt(i).findViewById(R.id.profilefile).performClick();
            }
        }
        ImageViewActivity screen = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        File kept = new File(Environment.getExternalStorageDirectory(), "Vind/File/BusinessPhotos/" + ravi.getString("uid") + ".nomedia");
        waitUntil(kept::exists);
        CircleImageView image = screen.findViewById(R.id.profilefile);
        waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 400);
        assertEquals("Ravi", ((android.widget.TextView) screen.findViewById(R.id.tv_name)).getText().toString());
    }
}
