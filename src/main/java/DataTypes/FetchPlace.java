/*
 * Carries one place record: name and address text, coordinates, two image strings, a zone radius,
 * numeric and string ids, a photo id, a uid and a drawable resource id for its icon. Every value
 * is set once through the constructor and only read afterwards, since the class has no setters.
 */
package DataTypes;

import com.pelderen.familylocator.R;

public class FetchPlace {
    private String placeName ="";
    private String placeAddress ="";
    private double placeLatitude = 0.0;
    private double placeLongitude = 0.0;
    private String placeLowres = "";
    private String placeHighres = "";
    private int placeZoneRadius = 0;
    private int placeId = 0;
    private String placeGid = "";
    private int placePhotoId = 0;
    private String uid = "";
    /**
     * The R.drawable.loc_place default is always replaced by the constructor's iconNum argument,
     * so a caller that wants that icon must pass it explicitly.
     */
    private int iconNum = R.drawable.loc_place;

    /**
     * Values are stored as given, with no range check on the coordinates or the radius.
     * placeZoneRadius and placeId are adjacent ints, so passing one for the other compiles.
     */
    public FetchPlace(String placeName, String placeAddress, double placeLatitude, double placeLongitude,
                      String placeLowres, String placeHighres, int placeZoneRadius, int placeId, String placeGid,
                      int placePhotoId, String uid, int iconNum) {

        this.placeName = placeName;
        this.placeAddress = placeAddress;
        this.placeLatitude = placeLatitude;
        this.placeLongitude = placeLongitude;
        this.placeLowres = placeLowres;
        this.placeHighres = placeHighres;
        this.placeZoneRadius = placeZoneRadius;
        this.placeId = placeId;
        this.placeGid = placeGid;
        this.placePhotoId = placePhotoId;
        this.uid = uid;
        this.iconNum = iconNum;
    }

    public int getIconNum() {
        return iconNum;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public String getPlaceGid() {
        return placeGid;
    }

    public String getPlaceHighres() {
        return placeHighres;
    }

    public int getPlaceId() {
        return placeId;
    }

    public double getPlaceLatitude() {
        return placeLatitude;
    }

    public double getPlaceLongitude() {
        return placeLongitude;
    }

    public String getPlaceLowres() {
        return placeLowres;
    }

    public String getPlaceName() {
        return placeName;
    }

    public int getPlacePhotoId() {
        return placePhotoId;
    }

    public int getPlaceZoneRadius() {
        return placeZoneRadius;
    }

    public String getUid() {
        return uid;
    }
}
