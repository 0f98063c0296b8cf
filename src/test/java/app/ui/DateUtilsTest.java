/*
 * Checks that getDayStart and getDayEnd bound the local day containing a given moment.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilsTest {
    @Test
    public void dayRunsFromMidnightToItsLastMillisecond() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 17, 45, 30);
        long start = DateUtils.getDayStart(calendar.getTimeInMillis());
        calendar.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        assertEquals(calendar.getTimeInMillis(), start);
        // 86,399,999 ms is 24 × 3,600,000 − 1, the last millisecond before the next midnight;
        // start + 1000 is a moment inside the same day.
        assertEquals(start + 86_399_999L, DateUtils.getDayEnd(start + 1000));
    }
}
