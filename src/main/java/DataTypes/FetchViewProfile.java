/*
 * Holds a name, uid and gender fixed at construction, plus a viewProfile flag and a time that
 * setters can change later.
 */
package DataTypes;

public class FetchViewProfile {

    private String name ="";
    private String uid;
    private long time = 0;
    private int gender;
    private boolean viewProfile;

    /**
     * The dateTime argument is stored in the field time and read back through getTime. The name
     * default of "" is replaced here, so a null name stays null.
     */
    public FetchViewProfile(String name, String uid, int gender, boolean viewProfile, long dateTime){

        this.name = name;
        this.uid = uid;
        this.gender = gender;
        this.viewProfile = viewProfile;
        this.time = dateTime;
    }

    public int getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public boolean isViewProfile() {
        return viewProfile;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setViewProfile(boolean viewProfile) {
        this.viewProfile = viewProfile;
    }
}
