/*
 * Mutable record for one place result: ids, a name, an open flag, coordinates, a list of type
 * strings, a rating, a list of PhotoPlaces, a reference and a vicinity string. Getters and setters
 * only read and assign, and the two lists are held by reference, not copied.
 */
package DataTypes;

import java.util.List;

public class PlacesData {

    /**
     * These fields carry no access modifier, so any class in the DataTypes package can read or
     * write them directly without going through the setters.
     */
    String id;
    String name;
    boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    String placeId;
    double lat;
    double lng;
    List<String> types;
    double rating;
    List<PhotoPlaces> photolist;

    public String getId() {
        return id;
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

    public List<String> getTypes() {
        return types;
    }

    public String getVicinity() {
        return vicinity;
    }

    /**
     * These are declared after the getters that return them, which Java allows because field order
     * does not matter to method bodies. Like the other object fields, they start null.
     */
    String reference;
    String vicinity;

    public void setId(String id) {
        this.id = id;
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

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

}
