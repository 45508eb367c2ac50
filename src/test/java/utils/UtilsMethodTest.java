/*
 * Checks UtilsMethod's date helpers at day boundaries: the section titles just after and just
 * before midnight, and the first and last millisecond of the last day of a year.
 */
package utils;

import com.pelderen.familylocator.AppTest;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UtilsMethodTest extends AppTest {

    @Test
    public void sectionTitlesNameTodayAndYesterdayAndDateTheRest() {
        Calendar time = Calendar.getInstance();
        // At 00:01 today the title must be Today. Taking away two minutes then gives 23:59
        // yesterday.
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 1);
        assertEquals("Today", UtilsMethod.getDateStatus(time.getTimeInMillis()));
        time.add(Calendar.MINUTE, -2);
        assertEquals("Yesterday", UtilsMethod.getDateStatus(time.getTimeInMillis()));
        // Another day back gives 23:59 two days ago, which must be shown as a date ending with its
        // day of month and year.
        time.add(Calendar.DAY_OF_YEAR, -1);
        String older = UtilsMethod.getDateStatus(time.getTimeInMillis());
        assertTrue(older, older.endsWith(" " + time.get(Calendar.DAY_OF_MONTH) + " " + time.get(Calendar.YEAR)));
    }

    @Test
    public void aDayRunsFromMidnightToTheLastMillisecondAcrossTheYearEnd() {
        Calendar time = Calendar.getInstance();
        // This sets 31 December 2026 at 15:30:05. The milliseconds keep whatever getInstance gave,
        // so both helpers must clear them.
        time.set(2026, Calendar.DECEMBER, 31, 15, 30, 5);
        long start = UtilsMethod.atStartOfDay(time.getTime());
        long end = UtilsMethod.atEndOfDay(time.getTime());

        Calendar first = Calendar.getInstance();
        // One millisecond past the end of the day must be midnight on 1 January 2027, which proves
        // the end is the day's last millisecond and that the year rolls over.
        first.setTimeInMillis(end + 1);
        assertEquals(2027, first.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, first.get(Calendar.MONTH));
        assertEquals(0, first.get(Calendar.HOUR_OF_DAY));
        // The end still lies within the same day, so taking the start of that day must give back
        // the same start.
        assertEquals(start, UtilsMethod.atStartOfDay(new Date(end)));
    }
}
