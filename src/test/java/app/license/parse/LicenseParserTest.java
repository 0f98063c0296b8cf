/*
 * Feeds scanned licence text to BaseLicenseParser and checks the fields read out. The checks cover
 * name fields, date order, height and weight units, and which fields each format version honours.
 * Every input after the last test starts with the same header; text without it must be rejected.
 */
package app.license.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.license.License;
import measurement.Weight;

/** Job 14.3: a scanned licence's text read into the form's fields. */
public class LicenseParserTest {
    /**
     * The parser looks for this prefix; the last test shows that input without it throws
     * IllegalArgumentException.
     */
    private static final String HEADER = "@\n\u001e\rANSI ";

    private static License parse(String data) {
        return new BaseLicenseParser(data).parse();
    }

    /**
     * Compares only the calendar day, formatted with US symbols, so the time part and locale play
     * no role.
     */
    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    @Test
    public void version8UsLicence() {
        License license = parse(HEADER + "636000080002DL00410278ZV03190008DLDAQT64235789\nDCSSAMPLE\nDDEN\n"
                + "DACMICHAEL\nDDFN\nDADJOHN\nDDGN\nDCAD\nDBD06062016\nDBB07151986\nDBA12102030\nDBC1\n"
                + "DAU068 in\nDAYBRO\nDAG2300 WEST BROAD STREET\nDAIRICHMOND\nDAJVA\nDAK232690000  \n"
                + "DCGUSA\nDAW165\nDDK1\nDDL1\r");

        assertEquals(Integer.valueOf(8), license.getVersion());
        assertEquals("MICHAEL", license.getFirstName());
        assertEquals(Collections.singletonList("JOHN"), license.getMiddleNames());
        assertEquals("SAMPLE", license.getLastName());
        assertEquals("T64235789", license.getLicenseNumber());
        assertEquals("1986-07-15", day(license.getBirthdate()));
        assertEquals("2030-12-10", day(license.getExpirationDate()));
        // A height of "068 in" is read as 68 inches.
        assertEquals(68.0, license.getHeight(), 0);
        // The DAW value lands in the first Weight argument; the other two stay null.
        assertEquals(new Weight(165, null, null), license.getWeight());
        // The trailing spaces after the postal code are dropped.
        assertEquals("232690000", license.getPostalCode());
        assertTrue(license.isVeteran());
    }

    @Test
    public void canadianLicenceHasYearFirstDatesAndHeightInCentimetres() {
        License license = parse(HEADER + "636028090002DL00410200ZO02410010DLDAQ0123456\nDCSTREMBLAY\n"
                + "DACMARIE\nDBB19900301\nDAU175 cm\nDCGCAN\n");

        assertEquals("1990-03-01", day(license.getBirthdate()));
        // Centimetres become inches: 175 / 2.54 = 68.9, rounded to 69.
        assertEquals(69.0, license.getHeight(), 0);
    }

    @Test
    public void version1ReadsCombinedNameFeetInchesAndYearFirstDates() {
        // The whole name comes in a single DAA field, and the height has no unit.
        License license = parse(HEADER + "6360200101DL00290181DLDAQ1234567\nDAADOE ANN JANE\n"
                + "DBB19800115\nDAU507\nDAW130\nDAIBOISE\n");

        assertEquals("DOE", license.getLastName());
        assertEquals("JANE", license.getFirstName());
        assertEquals(Collections.singletonList("ANN"), license.getMiddleNames());
        assertEquals("1980-01-15", day(license.getBirthdate()));
        // "507" is read as 5 feet 7 inches: 5 × 12 + 7 = 67.
        assertEquals(67.0, license.getHeight(), 0);
        assertEquals(new Weight(130, null, null), license.getWeight());
    }

    @Test
    public void version2SplitsGivenNamesAndReadsMonthFirstDatesWithoutCountry() {
        License license = parse(HEADER + "636026020102DL00410264DLDCSPUBLIC\nDCTJOHN,QUINCY,ADAMS\n"
                + "DBB01311970\n");

        assertEquals("JOHN", license.getFirstName());
        // The first comma-separated given name becomes the first name and the rest become middle
        // names, in order.
        assertEquals(Arrays.asList("QUINCY", "ADAMS"), license.getMiddleNames());
        assertEquals("1970-01-31", day(license.getBirthdate()));
    }

    @Test
    public void usLicenceWithoutCountryReadsMonthFirstDates() {
        // With no country field, dates are read month first, so 08231985 becomes 23 August 1985.
        License license = parse(HEADER + "636014040002DL00410278DLDCSSAMPLE\nDACMICHAEL\nDBB08231985\n");

        assertEquals("1985-08-23", day(license.getBirthdate()));
    }

    @Test
    public void version3KeepsOnlyTheWeightRange() {
        License license = parse(HEADER + "636026030102DL00410264DLDCSPUBLIC\nDCTJOHN\nDCGUSA\n"
                + "DAW180\nDCE4\n");

        // In this version DAW180 is dropped and only the DCE range value, 4, is kept, in the third
        // Weight argument.
        assertEquals(new Weight(null, null, 4), license.getWeight());
    }

    @Test
    public void version5IgnoresTheVeteranFlag() {
        License license = parse(HEADER + "636000050002DL00410278DLDCSSAMPLE\nDACMICHAEL\nDDL1\n");

        // The veteran flag DDL1 is ignored in this version, so isVeteran gives null rather than
        // false.
        assertNull(license.isVeteran());
    }

    @Test(expected = IllegalArgumentException.class)
    public void textWithoutAamvaHeaderIsRejected() {
        parse("https://example.invalid/not-a-licence");
    }
}
