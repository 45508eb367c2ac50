package DataTypes;

public class FetchDataBussPhone {

    /**
     * These strings have no initializers, so all four read as null until set, unlike
     * FetchDataBussFeatures, which starts its name at "".
     */
    private String bussPhn, bussPhnTyp, bussCC, provider;
    /**
     * The verified value is an int, not a boolean, and this class imposes no range on it, so any
     * int is stored as given.
     */
    private int pId, bId, lId, bussPhnVerified;

    public String getBussCC() {
        return bussCC;
    }

    public String getBussPhn() {
        return bussPhn;
    }

    public String getBussPhnTyp() {
        return bussPhnTyp;
    }

    public int getBussPhnVerified() {
        return bussPhnVerified;
    }

    public String getProvider() {
        return provider;
    }

    public int getbId() {
        return bId;
    }

    public int getlId() {
        return lId;
    }

    public int getpId() {
        return pId;
    }

    public void setBussCC(String bussCC) {
        this.bussCC = bussCC;
    }

    public void setBussPhn(String bussPhn) {
        this.bussPhn = bussPhn;
    }

    public void setBussPhnTyp(String bussPhnTyp) {
        this.bussPhnTyp = bussPhnTyp;
    }

    public void setBussPhnVerified(int bussPhnVerified) {
        this.bussPhnVerified = bussPhnVerified;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public void setlId(int lId) {
        this.lId = lId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

}
