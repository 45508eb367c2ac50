/*
 * Holds one call-log entry for display: a name, an Android Bitmap avatar, a duration string, a
 * time as a long, call and log type strings, a phone number and phone id, an int block marker, a
 * log id, business ids, a colour code, an area, a provider, and several flags. Every field except
 * colorCode has a setter, so an entry can be altered in place after construction. isFlagApi is the
 * only field the constructor does not take. It starts true and changes only through setFlagApi.
 */
package DataTypes;

import android.graphics.Bitmap;

public class FetchLog {
    private String lName = "";
    /**
     * Null by default, and the constructor also accepts null. getlAvatar returns whatever was
     * stored, so callers must handle a missing avatar.
     */
    private Bitmap lAvatar = null;
    private String lDuration = "";
    private long lDateTme = 0;
    private String callOoc = "";
    private String logTyp = "";
    private String lPhnNum = "";
    private String lPhnId = "";
    /**
     * isBlock is an int rather than a boolean, so callers test it against numbers.
     */
    private int isBlock = 0;
    private int logId = 0;
    private boolean isBuss = false;
    private int bussinessId = 0;
    private int bussLocationId = 0;
    /**
     * Final and without a setter: the constructor fixes the colour once, so a different colour
     * needs a new FetchLog.
     */
    private final String colorCode;
    /**
     * The true default never shows, because the constructor always assigns imageShow from its
     * argument.
     */
    private boolean imageShow = true;
    /**
     * Not a constructor parameter, so every new entry starts with isFlagApi true until
     * setFlagApi(false) is called.
     */
    private boolean isFlagApi = true;
    private boolean isNameValid;
    private String area;
    private String provider;

    /**
     * Parameter order differs from field order. isNameValid comes right after logId and before
     * isBuss, and imageShow, area and provider come last. Many neighbours share a type, such as
     * the leading strings and the two int business ids, so a swap compiles unnoticed.
     */
    public FetchLog(String lName, Bitmap lAvatar, String lDuration, long lDateTme, String callOoc,
                    String logTyp, String lPhnNum, String lPhnId, int isBlock, int logId,
                    boolean isNameValid, boolean isBuss, int bussinessId, int bussLocationId, String colorCode,
                    boolean imageShow,String area, String provider) {
        this.lName = lName;
        this.lAvatar = lAvatar;
        this.lDuration = lDuration;
        this.lDateTme = lDateTme;
        this.callOoc = callOoc;
        this.logTyp = logTyp;
        this.lPhnNum = lPhnNum;
        this.lPhnId = lPhnId;
        this.isBlock = isBlock;
        this.logId = logId;
        this.isNameValid = isNameValid;
        this.isBuss = isBuss;
        this.bussinessId = bussinessId;
        this.bussLocationId = bussLocationId;
        this.colorCode = colorCode;
        this.imageShow = imageShow;
        this.area = area;
        this.provider=provider;
    }

    public String getArea() {
        return area;
    }

    public int getBussLocationId() {
        return bussLocationId;
    }

    public int getBussinessId() {
        return bussinessId;
    }

    public String getColorCode() {
        return colorCode;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public int getLogId() {
        return logId;
    }

    public String getLogTyp() {
        return logTyp;
    }

    public String getProvider() {
        return provider;
    }

    public Bitmap getlAvatar() {
        return lAvatar;
    }

    public long getlDateTme() {
        return lDateTme;
    }

    public String getlName() {
        return lName;
    }

    public String getlPhnId() {
        return lPhnId;
    }

    public String getlPhnNum() {
        return lPhnNum;
    }

    public boolean isBuss() {
        return isBuss;
    }

    public boolean isFlagApi() {
        return isFlagApi;
    }

    public boolean isImageShow() {
        return imageShow;
    }

    public boolean isNameValid() {
        return isNameValid;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setBuss(boolean buss) {
        isBuss = buss;
    }

    public void setBussLocationId(int bussLocationId) {
        this.bussLocationId = bussLocationId;
    }

    public void setBussinessId(int bussinessId) {
        this.bussinessId = bussinessId;
    }

    public void setCallOoc(String callOoc) {
        this.callOoc = callOoc;
    }

    public void setFlagApi(boolean flagApi) {
        isFlagApi = flagApi;
    }

    public void setImageShow(boolean imageShow) {
        this.imageShow = imageShow;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public void setLogTyp(String logTyp) {
        this.logTyp = logTyp;
    }

    public void setNameValid(boolean nameValid) {
        isNameValid = nameValid;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setlAvatar(Bitmap lAvatar) {
        this.lAvatar = lAvatar;
    }

    public void setlDateTme(long lDateTme) {
        this.lDateTme = lDateTme;
    }

    public void setlDuration(String lDuration) {
        this.lDuration = lDuration;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public void setlPhnId(String lPhnId) {
        this.lPhnId = lPhnId;
    }

    public void setlPhnNum(String lPhnNum) {
        this.lPhnNum = lPhnNum;
    }
}
