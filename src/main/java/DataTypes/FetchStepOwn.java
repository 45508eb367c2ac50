/*
 * Mutable holder of an activity id, an activity type, a goal and a start and end time, filled
 * through setters since no constructor is declared.
 */
package DataTypes;

public class FetchStepOwn {
    private long activityId;
    private int activityType;
    private int goal;
    /**
     * Unset fields read as zero, the Java default for activityId, activityType and goal. Nothing
     * checks that endTime is not before startTime.
     */
    private long startTime = 0L;
    private long endTime = 0L;

    public long getActivityId() {
        return activityId;
    }
    public void setActivityId(long activityId){
        this.activityId = activityId;
    }

    public int getActivityType() {
        return activityType;
    }
    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public long getEndTime() {
        return endTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getGoal() {
        return goal;
    }
    public void setGoal(int goal) {
        this.goal = goal;
    }

    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
