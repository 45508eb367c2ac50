/*
 * Mutable profile record of seventeen values with a getter and setter for each and no constructor,
 * so an instance starts from the field defaults and is filled one setter at a time. Text fields
 * start empty, the int and long fields start at zero, and the four coordinate fields start as the
 * text "0.0". Setters store their argument as given, including null.
 */
package DataTypes;

public class FetchUserData {

    private String userAddress = "";
    private String userName = "";
    private String userCountry = "";
    private String userState = "";
    private String userCity = "";
    private String userPincode = "";
    /**
     * Coordinates are kept as Strings, so readers must parse them. On an untouched instance,
     * Double.parseDouble(getUserLatitude()) gives 0.0, while an empty or malformed string set
     * through the setter would make that parse throw NumberFormatException.
     */
    private String userLatitude = "0.0";
    private String userLongitude = "0.0";
    private String userBirthday = "";
    /**
     * This is a second coordinate pair, separate from userLatitude and userLongitude, and setting
     * one pair never changes the other.
     */
    private String userLastLatitude = "0.0";
    private String userLastLongitude = "0.0";
    /**
     * userPrivate, userGender and userTracking are plain ints with no range check, so any int set
     * here is returned unchanged.
     */
    private int userPrivate = 0;
    private String userBio = "";
    private int userGender = 0;
    private int userTracking = 0;
    /**
     * Both times are longs defaulting to 0, and no setter compares or orders them.
     */
    private long userUpdatedTime = 0;
    private long userUpdatedImgTime = 0;



    public String getUserAddress() {
        return userAddress;
    }

    public String getUserBio() {
        return userBio;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public int getUserGender() {
        return userGender;
    }

    public String getUserLastLatitude() {
        return userLastLatitude;
    }

    public String getUserLastLongitude() {
        return userLastLongitude;
    }

    public String getUserLatitude() {
        return userLatitude;
    }

    public String getUserLongitude() {
        return userLongitude;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPincode() {
        return userPincode;
    }

    public int getUserPrivate() {
        return userPrivate;
    }

    public String getUserState() {
        return userState;
    }

    public int getUserTracking() {
        return userTracking;
    }

    public long getUserUpdatedImgTime() {
        return userUpdatedImgTime;
    }

    public long getUserUpdatedTime() {
        return userUpdatedTime;
    }

    /**
     * Setters from here on only assign, so each field keeps its old value until its own setter is
     * called.
     */
    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public void setUserBio(String userBio) {
        this.userBio = userBio;
    }
    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public void setUserLastLatitude(String userLastLatitude) {
        this.userLastLatitude = userLastLatitude;
    }

    public void setUserLastLongitude(String userLastLongitude) {
        this.userLastLongitude = userLastLongitude;
    }
    public void setUserLatitude(String userLatitude) {
        this.userLatitude = userLatitude;
    }

    public void setUserLongitude(String userLongitude) {
        this.userLongitude = userLongitude;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPincode(String userPincode) {
        this.userPincode = userPincode;
    }

    public void setUserPrivate(int userPrivate) {
        this.userPrivate = userPrivate;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public void setUserTracking(int userTracking) {
        this.userTracking = userTracking;
    }

    public void setUserUpdatedImgTime(long userUpdatedImgTime) {
        this.userUpdatedImgTime = userUpdatedImgTime;
    }

    public void setUserUpdatedTime(long userUpdatedTime) {
        this.userUpdatedTime = userUpdatedTime;
    }
}
