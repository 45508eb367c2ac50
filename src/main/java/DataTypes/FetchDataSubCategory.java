/*
 * Holds one subcategory: an id, a name, a search count, a status and a further int id. All five
 * are set once by the constructor, and with no setters they are only read afterwards.
 */
package DataTypes;

public class FetchDataSubCategory {
    private int scId = 0;
    private String scName = "";
    private int scSearchCount = 0;
    private int scStatus = 0;
    private int sccid = 0;

    public FetchDataSubCategory(int scId, String scName, int scSearchCount, int scStatus, int sccid) {
        this.scId = scId;
        this.scName = scName;
        this.scSearchCount = scSearchCount;
        this.scStatus = scStatus;
        this.sccid = sccid;
    }

    /**
     * The getter for sccid is spelled getSccid, unlike the lower-case get prefix on the other
     * getters.
     */
    public int getSccid() {
        return sccid;
    }

    public int getscId() {
        return scId;
    }

    public String getscName() {
        return scName;
    }

    public int getscSearchCount() {
        return scSearchCount;
    }

    public int getscStatus() {
        return scStatus;
    }
}
