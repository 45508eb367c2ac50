/*
 * Read-only record of one notification: a display name, a country name, a uid, a city, a state, a
 * colour code, a subcategory name, a ready-made time string and a subcategory id. Every value
 * comes through the constructor, and there are no setters.
 */
package DataTypes;

public class FetchNotification {
    private String displayName = "";
    private String tempCountryName = "";
    private String uid = "";
    private String city = "";
    private String state = "";
    private String colorcode = "";
    private String subCategoryName = "";
    /**
     * Time is kept as text, not a number, so ordering notifications by time needs parsing first.
     */
    private String timeStr = "";
    private int subCategoryId = 0;

    /**
     * Eight String parameters come before the int, so swapping two of them, such as city and
     * state, compiles silently. The empty-string defaults are always overwritten, so null
     * arguments are stored as null.
     */
    public FetchNotification(String displayName, String tempCountryName, String uid, String city,
                             String state, String colorcode, String subCategoryName, String timeStr, int subCategoryId) {
        this.displayName = displayName;
        this.tempCountryName = tempCountryName;
        this.uid = uid;
        this.city = city;
        this.state = state;
        this.colorcode = colorcode;
        this.subCategoryName = subCategoryName;
        this.timeStr = timeStr;
        this.subCategoryId = subCategoryId;
    }

    public String getCity() {
        return city;
    }

    public String getColorcode() {
        return colorcode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getState() {
        return state;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getTempCountryName() {
        return tempCountryName;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public String getUid() {
        return uid;
    }
}
