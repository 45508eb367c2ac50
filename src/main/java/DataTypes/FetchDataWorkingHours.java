/*
 * Mutable record of one working-hours entry: a day type, an open marker, a special-day value and
 * two ids, set through setters after the no-argument constructor, plus two lists of open and close
 * times.
 */
package DataTypes;

import java.util.ArrayList;
import java.util.List;

public class FetchDataWorkingHours {
    private int dayType;
    private int isOpen;
    private long specialDay;
    private int lId;
    private int wId;
    /**
     * Both lists are public and final, so callers fill them in place and cannot replace them.
     * getOpenTime and getClsTime return these same live lists, not copies.
     */
    public final List<Long> openTime = new ArrayList<>();
    public final List<Long> clsTime = new ArrayList<>();

    public List<Long> getClsTime() {
        return clsTime;
    }

    public int getDayType() {
        return dayType;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public List<Long> getOpenTime() {
        return openTime;
    }

    public long getSpecialDay() {
        return specialDay;
    }

    public int getlId() {
        return lId;
    }

    public int getwId() {
        return wId;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public void setSpecialDay(long specialDay) {
        this.specialDay = specialDay;
    }

    public void setlId(int lId) {
        this.lId = lId;
    }

    public void setwId(int wId) {
        this.wId = wId;
    }
}
