/*
 * Carries one row of driving data: two text fields, a count, a journey id, counts of rapid
 * acceleration, hard braking, high speed and phone use, end and start times, and top speed,
 * distance and average speed. Every value comes through the constructor and is only read back,
 * since there are no setters. The isHeader flag lets a caller tell header entries from other rows.
 * The class itself does not check which fields a header entry fills.
 */
package DataTypes;

public class FetchDrivingEvent {
    private String driveInfo;
    private String driveTime;
    private long count;
    private long journeyId;
    private long rapidAccelCount;
    private long hardBreakingCount;
    private long highSpeedCount;
    private long phoneUsedCount;
    private long endTime;
    private long startTime;
    private double topSpeed;
    private double distance;
    private double avgSpeed;
    private boolean isHeader;


    /**
     * Arguments are positional and many neighbours share a type. endTime comes before startTime,
     * and topSpeed, distance and avgSpeed follow in that order, so swapping two of them compiles
     * without any error. Example: passing (…, start, end, …) stores the start value as endTime.
     */
    public FetchDrivingEvent(String driveInfo, String driveTime, long count, long journeyId, long rapidAccelCount, long hardBreakingCount, long highSpeedCount, long phoneUsedCount, long endTime, long startTime, double topSpeed, double distance, double avgSpeed, boolean isHeader) {
        this.driveInfo = driveInfo;
        this.driveTime = driveTime;
        this.count = count;
        this.journeyId = journeyId;
        this.rapidAccelCount = rapidAccelCount;
        this.hardBreakingCount = hardBreakingCount;
        this.highSpeedCount = highSpeedCount;
        this.phoneUsedCount = phoneUsedCount;
        this.endTime = endTime;
        this.startTime = startTime;
        this.topSpeed = topSpeed;
        this.distance = distance;
        this.avgSpeed = avgSpeed;
        this.isHeader=isHeader;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public long getCount() {
        return count;
    }

    public double getDistance() {
        return distance;
    }

    public String getDriveInfo() {
        return driveInfo;
    }

    public String getDriveTime() {
        return driveTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getHardBreakingCount() {
        return hardBreakingCount;
    }

    public long getHighSpeedCount() {
        return highSpeedCount;
    }

    public long getJourneyId() {
        return journeyId;
    }

    public long getPhoneUsedCount() {
        return phoneUsedCount;
    }

    public long getRapidAccelCount() {
        return rapidAccelCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getTopSpeed() {
        return topSpeed;
    }

    public boolean isHeader() {
        return isHeader;
    }
}
