/*
 * Pairs a feature id and name, fixed at construction, with an isCheck flag that setCheck can
 * change afterwards.
 */
package DataTypes;

public class FetehFeature {
    private int featureId = 0;
    private String featureName = "";
    private boolean isCheck;

    public FetehFeature(int featureId, String featureName, boolean isCheck) {
        this.featureId = featureId;
        this.featureName = featureName;
        this.isCheck = isCheck;
    }

    public int getFeatureId() {
        return featureId;
    }

    public String getFeatureName() {
        return featureName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The parameter is named check, so the field isCheck needs no this prefix to be told apart
     * from it.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }
}
