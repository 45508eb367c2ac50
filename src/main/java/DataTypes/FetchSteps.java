/*
 * Immutable triple of a uid, a step count and a name, each set once in the constructor and
 * returned as stored.
 */
package DataTypes;

public class FetchSteps {
    private String uid;
    private int stepCount;
    private String name;

    public FetchSteps(String uid, int stepCount, String name){
        this.uid = uid;
        this.stepCount = stepCount;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getStepCount() {
        return stepCount;
    }

    public String getUid() {
        return uid;
    }
}
