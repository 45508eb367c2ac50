package DataTypes;

public class FetchDataBussFeatures {

    /**
     * featureName starts as "", so getFeatureName returns an empty string rather than null if it
     * is never set. The five int fields start at 0.
     */
    private String featureName = "";
    private int feaNum, feaStatus, bId, lId, fId;

    public int getFeaNum() {
        return feaNum;
    }

    public int getFeaStatus() {
        return feaStatus;
    }

    public String getFeatureName() {
        return featureName;
    }

    public int getbId() {
        return bId;
    }

    public int getfId() {
        return fId;
    }

    public int getlId() {
        return lId;
    }

    public void setFeaNum(int feaNum) {
        this.feaNum = feaNum;
    }

    public void setFeaStatus(int feaStatus) {
        this.feaStatus = feaStatus;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public void setfId(int fId) {
        this.fId = fId;
    }

    public void setlId(int lId) {
        this.lId = lId;
    }

}
