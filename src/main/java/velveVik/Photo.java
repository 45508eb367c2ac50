package velveVik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * A user's avatar. setAvatar takes the Base64 text stored in photo_details and decodes it, so
 * getAvatarBitMap returns null when the text is not a picture.
 */
public class Photo {

    private Bitmap avatarBitMap;
    private String serverUid;
    private boolean imgFlag = true;

    public void setAvatar(String avatar) {
        avatarBitMap = null;
        if (avatar == null || avatar.isEmpty()) {
            return;
        }
        try {
            byte[] bytes = Base64.decode(avatar, Base64.DEFAULT);
            avatarBitMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            avatarBitMap = null;
        }
    }

    public Bitmap getAvatarBitMap() {
        return avatarBitMap;
    }

    public void setAvatarBitMap(Bitmap avatarBitMap) {
        this.avatarBitMap = avatarBitMap;
    }

    public String getServerUid() {
        return serverUid;
    }

    public boolean isImgFlag() {
        return imgFlag;
    }
}
