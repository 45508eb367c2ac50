/*
 * Carries one record of seventeen values (names, phone data, a privacy flag, birth date, address
 * parts, coordinates, a colour code and a gender number), all supplied through a single
 * constructor. Reads go through plain getters, and colorCode is the only value that can change
 * after construction, through setColorCode. No value is checked, parsed or copied, so the object
 * holds exactly what the caller passed in.
 */
package DataTypes;

public class FetchPending {
    /**
     * These defaults never survive, because the constructor assigns every field. A null argument
     * is therefore stored as null rather than falling back to an empty string or zero.
     */
    private int phoneId = 0;
    private String firstName ="";
    private String lastName="";
    private String uid = "";
    private String phone = "";
    private String countryCode = "";
    private boolean isPrivate = false;
    private String dob = "";
    private String address = "";
    private String state = "";
    private String city = "";
    private String country = "";
    private String pincode = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String colorCode = "";
    private int gender = 0;

    /**
     * Arguments are taken by position, and many neighbouring parameters are Strings, so a swapped
     * pair still compiles and silently lands in the wrong field.
     */
    public FetchPending(int phoneId, String firstName, String lastName, String uid, String phone, String countryCode,
                        boolean isPrivate, String dob, String address, String state, String city, String country,
                        String pincode, double latitude, double longitude, String colorCode, int gender) {

        this.phoneId = phoneId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.uid = uid;
        this.phone = phone;
        this.countryCode = countryCode;
        this.isPrivate = isPrivate;
        this.dob = dob;
        this.address = address;
        this.state = state;
        this.city = city;
        this.country = country;
        this.pincode = pincode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.colorCode = colorCode;
        this.gender = gender;
    }



    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getColorCode() {
        return colorCode;
    }

    /**
     * The new value replaces the old one as given, with no check for null or format.
     */
    public void setColorCode(String colorCode){
        this.colorCode = colorCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDob() {
        return dob;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public int getPhoneId() {
        return phoneId;
    }

    public String getPincode() {
        return pincode;
    }

    public String getState() {
        return state;
    }

    public String getUid() {
        return uid;
    }

    public boolean isPrivate() {
        return isPrivate;
    }
}
