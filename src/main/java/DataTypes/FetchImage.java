/*
 * Mutable holder for one image: an Android Bitmap, an MD5 string, a path, a name, low and high
 * string forms, and a sendToServer flag. It is created empty and filled through setters. Each
 * string starts as empty text, the bitmap as null and the flag as false.
 */
package DataTypes;

import android.graphics.Bitmap;

public class FetchImage {
    /**
     * Starts false, so an image is flagged only after setSendToServer(true) is called.
     */
    private boolean sendToServer = false;
    /**
     * Stays null until setBitmap is called, so getBitmap can return null when only the path or
     * string forms were set.
     */
    private Bitmap bitmap = null;
    private String md5 = "";
    private String path = "";
    private String pName = "";
    private String strImgLow = "";
    private String strImgHigh = "";


    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return path;
    }

    public String getStrImgHigh() {
        return strImgHigh;
    }

    public String getStrImgLow() {
        return strImgLow;
    }

    public String getpName() {
        return pName;
    }

    public boolean isSendToServer() {
        return sendToServer;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSendToServer(boolean sendToServer) {
        this.sendToServer = sendToServer;
    }

    public void setStrImgHigh(String strImgHigh) {
        this.strImgHigh = strImgHigh;
    }

    public void setStrImgLow(String strImgLow) {
        this.strImgLow = strImgLow;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }
}
