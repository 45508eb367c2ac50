package DataTypes;

public class FetchDataBussWebsite {

    /**
     * Both strings start as null.
     */
    private String bussWeb, bussWebTyp;
    /**
     * The six ints start at 0. setBussWebSpamCnt stores any value, including negatives, and a
     * count incremented past Integer.MAX_VALUE would wrap to a negative number.
     */
    private int wId, bId, lId, bussWebVerified, bussWebSpamCnt, bussWebBlock;

    public String getBussWeb() {
        return bussWeb;
    }

    public int getBussWebBlock() {
        return bussWebBlock;
    }

    public int getBussWebSpamCnt() {
        return bussWebSpamCnt;
    }

    public String getBussWebTyp() {
        return bussWebTyp;
    }

    public int getBussWebVerified() {
        return bussWebVerified;
    }

    public int getbId() {
        return bId;
    }

    public int getlId() {
        return lId;
    }

    public int getwId() {
        return wId;
    }

    public void setBussWeb(String bussWeb) {
        this.bussWeb = bussWeb;
    }

    public void setBussWebBlock(int bussWebBlock) {
        this.bussWebBlock = bussWebBlock;
    }

    public void setBussWebSpamCnt(int bussWebSpamCnt) {
        this.bussWebSpamCnt = bussWebSpamCnt;
    }

    public void setBussWebTyp(String bussWebTyp) {
        this.bussWebTyp = bussWebTyp;
    }

    public void setBussWebVerified(int bussWebVerified) {
        this.bussWebVerified = bussWebVerified;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public void setlId(int lId) {
        this.lId = lId;
    }

    public void setwId(int wId) {
        this.wId = wId;
    }

}
