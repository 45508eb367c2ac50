/*
 * Holds one enquiry: a numeric id, string ids uid, bid and lid, a tag, a googleId, a sender name
 * and message, a time, an int state and an int deleted marker. Every field except time is final,
 * so setTime is the only change possible after construction.
 */
package DataTypes;

public class FetchEnquiry {
    private final long enquiryId;
    private final String uid;
    private final String bid;
    private final String lid;
    private final String tag;
    private final String googleId;
    private final String name;
    private final String msg;
    private final int enquiryState;
    /**
     * isDeleted is an int rather than a boolean, so callers compare it numerically.
     */
    private final int isDeleted;
    /**
     * The 0 initialiser is always replaced by the constructor's time argument. This is the one
     * non-final field, so setTime can change it.
     */
    private long time= 0;

    /**
     * time comes between msg and enquiryState here, although the field is declared last. The six
     * String parameters are easy to swap unnoticed.
     */
    public FetchEnquiry(long enquiryId, String uid, String bid, String lid, String tag, String googleId, String name, String msg, long time, int enquiryState, int isDeleted) {
        this.enquiryId = enquiryId;
        this.uid = uid;
        this.bid = bid;
        this.lid = lid;
        this.tag = tag;
        this.googleId = googleId;
        this.name = name;
        this.msg = msg;
        this.time = time;
        this.enquiryState = enquiryState;
        this.isDeleted = isDeleted;
    }

    public String getBid() {
        return bid;
    }

    public long getEnquiryId() {
        return enquiryId;
    }

    public int getEnquiryState() {
        return enquiryState;
    }

    public String getGoogleId() {
        return googleId;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public String getLid() {
        return lid;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
