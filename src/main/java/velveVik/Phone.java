/*
 * A plain holder for one phone number and the server data attached to it, filled through setters
 * and read through getters. String fields start as "" rather than null, so their getters return
 * null only after a setter was given null. equals and hashCode use the phone text alone. Two
 * Phones from different rows with the same number are therefore the same element in a HashSet or
 * key in a HashMap. The number of a Phone must not be changed while it sits in such a set, or it
 * will no longer be found there.
 */
package velveVik;

/**
 * One user_phone row: a number of a local contact (userId = user_details.id), with what the
 * server knows about it. id is the phone_id as text, the key of ContactsLoaderDB.phoneMap.
 */
public class Phone {

    /**
     * Starts as "" so a new Phone already has a non-null value for the phoneMap key, which takes
     * no null key.
     */
    private String id = "";
    private int userId;
    private String phone = "";
    private String phoneType = "";
    private String serverId = "";
    private boolean isAppId;
    private int isDeleted;
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String area = "";
    private String provider = "";
    private long lastSeenTime;
    /**
     * Coordinates and place are stored as text, not parsed numbers, and each starts as "".
     */
    private String lastSeenLat = "", lastSeenLong = "", lastSeenPlace = "";
    private boolean isPrivate;
    private boolean toClear;
    /**
     * Written by setPhnChecked and read by isChecked, so the setter and the getter do not share a
     * name.
     */
    private boolean checked;
    private String fullAddress = "";
    private int gender;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setIsAppId(boolean isAppId) {
        this.isAppId = isAppId;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void setLastSeenLat(String lastSeenLat) {
        this.lastSeenLat = lastSeenLat;
    }

    public void setLastSeenLong(String lastSeenLong) {
        this.lastSeenLong = lastSeenLong;
    }

    public void setLastSeenPlace(String lastSeenPlace) {
        this.lastSeenPlace = lastSeenPlace;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isToClear() {
        return toClear;
    }

    public void setToClear(boolean toClear) {
        this.toClear = toClear;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * This is the only setter for checked.
     */
    public void setPhnChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /** The same number is the same Phone: UserDetailsActivity lists each number once through a HashSet of Phones. */
    @Override
    public boolean equals(Object o) {
        // Only the number is compared: id, userId and serverId are ignored, so Phones with id "3"
        // and "7" that both hold the same number are equal. Objects.equals makes two Phones with a
        // null number equal as well.
        return o instanceof Phone && java.util.Objects.equals(phone, ((Phone) o).phone);
    }

    @Override
    public int hashCode() {
        // Built from the same single field that equals compares, so equal Phones always hash
        // alike. Objects.hashCode returns 0 for a null number.
        return java.util.Objects.hashCode(phone);
    }
}
