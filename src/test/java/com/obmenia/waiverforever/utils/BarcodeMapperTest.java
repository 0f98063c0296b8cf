/*
 * Feeds BarcodeMapper.convert licence scans built by scan(). A successful PDF417 scan maps to the
 * signer's form fields. A text code, or a scan that failed with no data, maps to null.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obmenia.barcodereader.model.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.document.ScannedData;

/**
 * A driver's licence scan filling the signer's fields (waiver list scan, kiosk form).
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeMapperTest {

    /**
     * Builds a scan with success set, so each test changes only the fields it is about.
     */
    private static ScanResult scan(int type, String raw) {
        ScanResult result = new ScanResult();
        result.success = true;
        result.type = type;
        result.rawData = raw;
        return result;
    }

    @Test
    public void pdf417LicenceBecomesFormData() {
        ScannedData data = BarcodeMapper.convert(scan(ScanResult.TYPE_PDF417, "@\n\u001e\rANSI "
                + "636000080002DL00410278ZV03190008DLDAQT64235789\nDCSSAMPLE\nDACMICHAEL\nDADJOHN,NONE\n"
                + "DBB07151986\nDBA12102030\nDAG2300 WEST BROAD STREET\nDAIRICHMOND\nDAJVA\nDAK232690000  \nDCGUSA\n\r"));

        assertEquals("MICHAEL", data.firstName);
        // The middle name field holds a comma and a second part, and only the text before the
        // comma is expected.
        assertEquals("JOHN", data.middleName);
        assertEquals("SAMPLE", data.lastName);
        assertEquals("T64235789", data.licenseNumber);
        // The birth date comes in month, day, year order as 07151986. It is expected as day 15,
        // month 7 with the leading zero dropped, and year 1986.
        assertEquals("15", data.birthDay);
        assertEquals("7", data.birthMonth);
        assertEquals("1986", data.birthYear);
        assertEquals("RICHMOND", data.city);
        assertEquals("VA", data.state);
        assertEquals("2300 WEST BROAD STREET", data.addressLine1);
        // The raw zip field ends in spaces, and the expected value has them trimmed.
        assertEquals("232690000", data.zipcode);
    }

    @Test
    public void otherCodesAndEmptyScansAreRejected() {
        // A successful scan of another code type still gives null.
        assertNull(BarcodeMapper.convert(scan(ScanResult.TYPE_TEXT, "https://example.invalid/x")));
        ScanResult empty = scan(ScanResult.TYPE_PDF417, null);
        empty.success = false;
        assertNull(BarcodeMapper.convert(empty));
    }
}
