/*
 * Checks the axis and value formatters from this package under US number symbols: thousands
 * grouping and exactly the number of decimal digits asked for, rounding when that number is zero.
 */
package app.chart.format;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class DecimalFormatterTest {
    private Locale locale;

    @Before
    public void useUsSymbols() {
        locale = Locale.getDefault();
        // Grouping and decimal signs follow the default locale, so the expected strings hold only
        // under US symbols.
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void axisValuesGetGroupingAndTheGivenDigits() {
        DecimalAxisValueFormatter formatter = new DecimalAxisValueFormatter(2);

        assertEquals(2, formatter.getDecimalDigits());
        assertEquals("1,234.50", formatter.getFormattedValue(1234.5f, null));
    }

    @Test
    public void valuesRoundToWholeNumbersWithoutDigits() {
        DecimalValueFormatter formatter = new DecimalValueFormatter(3);
        assertEquals("0.500", formatter.getFormattedValue(0.5f, null, 0, null));

        formatter.setDigits(0);
        // With zero digits, 12345.6 rounds up to 12346 and is then grouped as 12,346.
        assertEquals("12,346", formatter.getFormattedValue(12345.6f, null, 0, null));
    }
}
