package DataTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FetchDataBusiness {

    /**
     * Starts as an empty list and is public, so it can be changed directly or replaced through
     * setArrBussAddrs. Setting null makes getArrBussAddrs return null.
     */
    public List<FetchDataAddress> arrBussAddrs = new ArrayList<>();
    /**
     * bussRating is a String while rating is a double. The two are stored independently, and
     * nothing here converts between them.
     */
    private String bussDesc, bussName, bussPath, bussServerId, bussRating;
    private String bussColor, name, id, vicinity;
    private int bussId, bussStatus, bussCat, bussSubCat, own, isDeleted;
    /**
     * lat and lng are doubles, whereas FetchDataAddress keeps its coordinates as strings. Moving a
     * position between the two types needs a parse or a format step.
     */
    private double rating, lat, lng;
    /**
     * types has no initializer, so getTypes returns null until setTypes runs, unlike arrBussAddrs
     * and scIdMap, which start empty.
     */
    private List<String> types;
    /**
     * isOpen has no initializer and so defaults to false, like the two explicitly initialized
     * flags.
     */
    private boolean toClear = false, isGoogle = false, isOpen;
    /**
     * The two timestamps are set independently and both read 0 until set.
     */
    private long updatedImgTime, updatedTime;
    private String placeId;
    private String reference;
    /**
     * photolist also starts null, so getPhotolist returns null before setPhotolist is called.
     */
    private List<PhotoPlaces> photolist;
    /**
     * A LinkedHashMap keeps keys in insertion order, so iterating getScIdMap() visits entries in
     * the order they were added. Putting an existing Integer key again replaces its value but
     * keeps its original position.
     */
    private Map<Integer, FetchDataSubCategory> scIdMap = new LinkedHashMap<>();

    /**
     * Private, so only code inside this class can swap the map reference. Outside code mutates the
     * map returned by getScIdMap instead.
     */
    private void setScIdMap(Map<Integer, FetchDataSubCategory> scIdMap) {
        this.scIdMap = scIdMap;
    }

    public List<FetchDataAddress> getArrBussAddrs() {
        return arrBussAddrs;
    }

    public int getBussCat() {
        return bussCat;
    }

    public String getBussColor() {
        return bussColor;
    }

    public String getBussDesc() {
        return bussDesc;
    }

    public int getBussId() {
        return bussId;
    }

    public String getBussName() {
        return bussName;
    }

    public String getBussPath() {
        return bussPath;
    }

    public String getBussRating() {
        return bussRating;
    }

    public String getBussServerId() {
        return bussServerId;
    }

    public int getBussStatus() {
        return bussStatus;
    }

    public int getBussSubCat() {
        return bussSubCat;
    }

    public String getId() {
        return id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public int getOwn() {
        return own;
    }

    public List<PhotoPlaces> getPhotolist() {
        return photolist;
    }

    public String getPlaceId() {
        return placeId;
    }

    public double getRating() {
        return rating;
    }

    public String getReference() {
        return reference;
    }

    public Map<Integer, FetchDataSubCategory> getScIdMap() {
        return scIdMap;
    }

    public List<String> getTypes() {
        return types;
    }

    public long getUpdatedImgTime() {
        return updatedImgTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public String getVicinity() {
        return vicinity;
    }

    public boolean isGoogle() {
        return isGoogle;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isToClear() {
        return toClear;
    }

    public void setArrBussAddrs(List<FetchDataAddress> arrBussAddrs) {
        this.arrBussAddrs = arrBussAddrs;
    }

    public void setBussCat(int bussCat) {
        this.bussCat = bussCat;
    }

    public void setBussColor(String bussColor) {
        this.bussColor = bussColor;
    }

    public void setBussDesc(String bussDesc) {
        this.bussDesc = bussDesc;
    }

    public void setBussId(int bussId) {
        this.bussId = bussId;
    }

    public void setBussName(String bussName) {
        this.bussName = bussName;
    }

    public void setBussPath(String bussPath) {
        this.bussPath = bussPath;
    }

    public void setBussRating(String bussRating) {
        this.bussRating = bussRating;
    }

    public void setBussServerId(String bussServerId) {
        this.bussServerId = bussServerId;
    }

    public void setBussStatus(int bussStatus) {
        this.bussStatus = bussStatus;
    }

    public void setBussSubCat(int bussSubCat) {
        this.bussSubCat = bussSubCat;
    }

    public void setGoogle(boolean isGoogle) {
        this.isGoogle = isGoogle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes isOpen. The parameter is named open, so no this. prefix is needed.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public void setPhotolist(List<PhotoPlaces> photolist) {
        this.photolist = photolist;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setToClear(boolean toClear) {
        this.toClear = toClear;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public void setUpdatedImgTime(long updatedImgTime) {
        this.updatedImgTime = updatedImgTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

}
