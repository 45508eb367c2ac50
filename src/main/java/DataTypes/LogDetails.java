/*
 * Mutable record of seven values (a log id, a phone id, type and duration text, an isBlock int, a
 * location and a long dateTime), each with a getter and setter.
 */
package DataTypes;

public class LogDetails {

    /**
     * There is no constructor, so unset fields read as 0 or null. duration is kept as a String and
     * isBlock as an int, and neither is parsed or range-checked here.
     */
    private int logId;
    private int phoneId;
    private String type;
    private String duration;
    private int isBlock;
    private String location;
    private long dateTime;


    public long getDateTime() {
        return dateTime;
    }

    public String getDuration() {
        return duration;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public String getLocation() {
        return location;
    }

    public int getLogId() {
        return logId;
    }

    public int getPhoneId() {
        return phoneId;
    }

    public String getType() {
        return type;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public void setPhoneId(int phoneId) {
        this.phoneId = phoneId;
    }

    public void setType(String type) {
        this.type = type;
    }

}
