package DataTypes;

public class FetchDataBussPhotos {

    /**
     * None of these strings is initialized, so each getter returns null until its setter is
     * called. phoPath and phoTmpPath are separate fields, and setting one leaves the other
     * unchanged.
     */
    private String phoName, phoExtension, phoPath, phoTmpPath, phoMd, phoKey, lowAvatar, highAvatar;
    /**
     * phoFeatured is an int rather than a boolean, and setPhoFeatured keeps any int it is given.
     * The id fields start at 0.
     */
    private int photoId, bId, lId, phoFeatured;
    /**
     * phoSize is a long, so sizes above Integer.MAX_VALUE (2147483647) fit without overflow.
     */
    private long phoSize;

    public String getHighAvatar() {
        return highAvatar;
    }

    public String getLowAvatar() {
        return lowAvatar;
    }

    public String getPhoExtension() {
        return phoExtension;
    }

    public int getPhoFeatured() {
        return phoFeatured;
    }

    public String getPhoKey() {
        return phoKey;
    }

    public String getPhoMd() {
        return phoMd;
    }

    public String getPhoName() {
        return phoName;
    }

    public String getPhoPath() {
        return phoPath;
    }

    public long getPhoSize() {
        return phoSize;
    }

    public String getPhoTmpPath() {
        return phoTmpPath;
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getbId() {
        return bId;
    }

    public int getlId() {
        return lId;
    }

    public void setHighAvatar(String highAvatar) {
        this.highAvatar = highAvatar;
    }

    public void setLowAvatar(String lowAvatar) {
        this.lowAvatar = lowAvatar;
    }

    public void setPhoExtension(String phoExtension) {
        this.phoExtension = phoExtension;
    }

    public void setPhoFeatured(int phoFeatured) {
        this.phoFeatured = phoFeatured;
    }

    public void setPhoKey(String phoKey) {
        this.phoKey = phoKey;
    }

    public void setPhoMd(String phoMd) {
        this.phoMd = phoMd;
    }

    public void setPhoName(String phoName) {
        this.phoName = phoName;
    }

    public void setPhoPath(String phoPath) {
        this.phoPath = phoPath;
    }

    public void setPhoSize(long phoSize) {
        this.phoSize = phoSize;
    }

    public void setPhoTmpPath(String phoTmpPath) {
        this.phoTmpPath = phoTmpPath;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public void setlId(int lId) {
        this.lId = lId;
    }

}
