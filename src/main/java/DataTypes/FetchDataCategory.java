package DataTypes;

public class FetchDataCategory {

    private int cId = 0, cSearchCount = 0, cStatus = 0;
    private String cName = "";

    /**
     * The argument order is id, name, count, status. Count and status are both int, so swapping
     * them compiles and silently stores them the wrong way round.
     */
    public FetchDataCategory(int cId, String cName, int cSearchCount, int cStatus) {
        this.cId = cId;
        this.cName = cName;
        this.cSearchCount = cSearchCount;
        this.cStatus = cStatus;
    }

    public int getcId() {
        return cId;
    }

    public String getcName() {
        return cName;
    }

    public int getcSearchCount() {
        return cSearchCount;
    }

    public int getcStatus() {
        return cStatus;
    }
}
