/*
 * Mutable holder of a photo's height, width, reference string and a list of attribution strings,
 * each with a getter and setter.
 */
package DataTypes;

import java.util.List;

public class PhotoPlaces {


    private int mHeight;
    /**
     * The list starts null, and the setter stores the caller's list reference, so later changes to
     * that list show through getmHtmlAttribution.
     */
    private List<String> mHtmlAttribution = null;
    private String mPhotoReference;
    private int mWidth;

    public int getmHeight() {
        return mHeight;
    }

    public List<String> getmHtmlAttribution() {
        return mHtmlAttribution;
    }

    public String getmPhotoReference() {
        return mPhotoReference;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setmHtmlAttribution(List<String> mHtmlAttribution) {
        this.mHtmlAttribution = mHtmlAttribution;
    }

    public void setmPhotoReference(String mPhotoReference) {
        this.mPhotoReference = mPhotoReference;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }
}
