package DataTypes;

/**
 * One enquiry chat message: the sender's uid, the text and its time (epoch ms, or the local id
 * of a message not yet sent).
 */
public class ChatDetails {

    private String uid;
    private String msg;
    private long time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
