/*
 * Checks that normalizeDateMillis truncates a moment to local midnight of the same day.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateStringConverterTest {
    @Test
    public void timeOfDayIsDropped() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 17, 45, 30);
        long millis = calendar.getTimeInMillis();
        calendar.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        // Calendar.set leaves milliseconds as they were, so they are cleared separately to get an
        // exact midnight in the default time zone.
        calendar.set(Calendar.MILLISECOND, 0);

        assertEquals(calendar.getTimeInMillis(), DateStringConverter.INSTANCE.normalizeDateMillis(millis));
    }
}
