package DataTypes;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Comparator;

public class FDForGroupid implements Serializable {

    /**
     * Compares upper-cased, trimmed names. For example " bob" and "Alice" become "BOB" and
     * "ALICE", so Alice sorts first. A null name throws NullPointerException. The field's ""
     * default does not prevent this, because the constructor or setName can store null.
     */
    public static Comparator<FDForGroupid> contactNameComparator = new Comparator<FDForGroupid>() {
        @Override
        public int compare(FDForGroupid contact1, FDForGroupid contact2) {
            return contact1.getname().toUpperCase().trim().compareTo(contact2.getname().toUpperCase().trim());
        }
    };

    /**
     * These initializers are always replaced, because the only constructor assigns every field. A
     * null argument is stored as null, not as "".
     */
    private String number = "", name = "";
    private String severFirstName = "";
    private String severLastName = "";
    private String colorcode = "";
    private int id = 0;
    private String tableTag = "";
    private boolean isAppid = false;
    private String uid = "";
    private String serverUid = "";
    /**
     * Marked transient, so Java serialization leaves the image out and a deserialized copy has a
     * null bitmap.
     */
    private transient Bitmap userBitmap = null;

    public FDForGroupid(int id, String name, String number, String firstName, String lastName, String uid, String colorcode, String tableTag, Bitmap userBitmap, boolean isAppid, String serverUid) {
        this.number = number;
        this.name = name;
        this.severFirstName = firstName;
        this.severLastName = lastName;
        this.id = id;
        this.uid = uid;
        this.colorcode = colorcode;
        this.tableTag = tableTag;
        this.userBitmap = userBitmap;
        this.isAppid = isAppid;
        this.serverUid = serverUid;
    }


    /**
     * Private, so only the comparator in this class reads the name.
     */
    private String getname() {
        return name;
    }

    public int getid() {
        return id;
    }

    public String getuid() {
        return uid;
    }

    public String getnumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the number field, which is the value getnumber returns.
     */
    public void setCode(String number) {
        this.number = number;
    }

    public String getseverFirstName() {
        return severFirstName;
    }

    public String getseverLastName() {
        return severLastName;
    }

    public String getcolorcode() {
        return colorcode;
    }

    public String getTableTag() {
        return tableTag;
    }

    public Bitmap getUserBitmap() {
        return userBitmap;
    }

    public void setUserBitmap(Bitmap userBitmap) {
        this.userBitmap = userBitmap;
    }

    public boolean getIsAppid() {
        return isAppid;
    }

    public void setIsAppid(boolean isAppid) {
        this.isAppid = isAppid;
    }

    public String getServerUid() {
        return serverUid;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }
}
