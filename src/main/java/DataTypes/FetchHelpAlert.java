/*
 * Holds one help-alert entry: a group id, a person's name, a phone number, a show-sign flag, a uid
 * and an int status. All are set by the constructor, and all but uid can be changed through
 * setters.
 */
package DataTypes;

public class FetchHelpAlert {
    /**
     * The fields have package-private access, so other classes in DataTypes can read and write
     * them directly and bypass the accessors.
     */
    String gid ="";
    String name ="";
    String phoneNumber ="";
    boolean showSign = false;
    /**
     * uid has a getter but no setter, so outside this package it keeps the constructor's value.
     */
    String uid ="";
    int status = 0;

    public FetchHelpAlert(String gid, String name, String phoneNumber, boolean showSign, String uid, int status) {
        this.gid = gid;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.showSign = showSign;
        this.uid = uid;
        this.status = status;
    }

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public boolean isShowSign() {
        return showSign;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setShowSign(boolean showSign) {
        this.showSign = showSign;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
