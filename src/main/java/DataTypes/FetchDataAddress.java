package DataTypes;

import java.util.ArrayList;
import java.util.List;

public class FetchDataAddress {

    private String bussAdd, locationServerid;
    /**
     * Latitude, longitude and rating start as the string "0" rather than null. Parsing an unset
     * value with Double.parseDouble therefore gives 0.0 instead of throwing.
     */
    private String bussWebsite = "", bussLat = "0", bussLong = "0", rating = "0";
    /**
     * bid, lid and isDeleted get 0 from the Java default, and the other four are set to 0
     * explicitly, with the same effect.
     */
    private int bid, lid, isDeleted, ratingOwn = 0, ratingCount = 0, locFav = 0, completeValue = 0;
    private long updatedTime;
    private String city = "", state = "", pincode = "", country = "";
    /**
     * The phone and website lists are final and have no setters, so they can only be filled in
     * place. The other four lists are public and not final, so direct field assignment can replace
     * them, including with null.
     */
    public final List<FetchDataBussPhone> arrBussPhn = new ArrayList<>();
    public final List<FetchDataBussWebsite> arrBussWeb = new ArrayList<>();
    public List<FetchDataBussFeatures> arrBussFeatures = new ArrayList<>();
    public List<FetchDataBussPhotos> arrBussPhotos = new ArrayList<>();
    public List<FetchDataWorkingHours> arrBussHrs = new ArrayList<>();
    public List<FetchDataWorkingHours> arrBussSpclHrs = new ArrayList<>();

    public List<FetchDataBussFeatures> getArrBussFeatures() {
        return arrBussFeatures;
    }

    public List<FetchDataWorkingHours> getArrBussHrs() {
        return arrBussHrs;
    }

    public List<FetchDataBussPhone> getArrBussPhn() {
        return arrBussPhn;
    }

    public List<FetchDataBussPhotos> getArrBussPhotos() {
        return arrBussPhotos;
    }

    public List<FetchDataWorkingHours> getArrBussSpclHrs() {
        return arrBussSpclHrs;
    }

    public List<FetchDataBussWebsite> getArrBussWeb() {
        return arrBussWeb;
    }

    public int getBid() {
        return bid;
    }

    public String getBussAdd() {
        return bussAdd;
    }

    public String getBussLat() {
        return bussLat;
    }

    public String getBussLong() {
        return bussLong;
    }

    public String getBussWebsite() {
        return bussWebsite;
    }

    public String getCity() {
        return city;
    }

    public int getCompleteValue() {
        return completeValue;
    }

    public String getCountry() {
        return country;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public int getLid() {
        return lid;
    }

    public int getLocFav() {
        return locFav;
    }

    public String getLocationServerid() {
        return locationServerid;
    }

    public String getPincode() {
        return pincode;
    }

    public String getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public int getRatingOwn() {
        return ratingOwn;
    }

    public String getState() {
        return state;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setBussAdd(String bussAdd) {
        this.bussAdd = bussAdd;
    }

    public void setBussLat(String bussLat) {
        // Unlike setRating, this setter has no fallback: passing null replaces the "0" default
        // with null. The same holds for setBussLong.
        this.bussLat = bussLat;
    }

    public void setBussLong(String bussLong) {
        this.bussLong = bussLong;
    }

    public void setBussWebsite(String bussWebsite) {
        this.bussWebsite = bussWebsite;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompleteValue(int completeValue) {
        this.completeValue = completeValue;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public void setLocFav(int locFav) {
        this.locFav = locFav;
    }

    public void setLocationServerid(String locationServerid) {
        this.locationServerid = locationServerid;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setRating(String rating) {
        // Maps null and "" to "0", so getRating never returns null or empty. For example,
        // setRating("") stores "0" and setRating("4.5") stores "4.5". A blank string such as " "
        // is not empty and is kept as is.
        this.rating = (rating == null || rating.isEmpty()) ? "0" : rating;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setRatingOwn(int ratingOwn) {
        this.ratingOwn = ratingOwn;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdatedTime(long updatedTime) {
        // The update time is stored as given; when nothing is set it reads 0.
        this.updatedTime = updatedTime;
    }

}
