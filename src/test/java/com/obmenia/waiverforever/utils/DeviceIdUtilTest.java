/*
 * Tests DeviceIdUtil: md5Hex gives a lowercase hex digest with two digits for each byte, or null
 * for empty or null input, and getDeviceId creates a 32-hex-character id once and then returns the
 * same one.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.AppContext;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilTest {
    @Test
    public void md5HexPadsEachByteAndGivesNullForNothing() {
        // This is MD5 of "a". Its first byte, 0x0c, is written as "0c", which shows that bytes
        // below 0x10 are padded to two digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", DeviceIdUtil.md5Hex("a"));
        assertNull(DeviceIdUtil.md5Hex(""));
        assertNull(DeviceIdUtil.md5Hex(null));
    }

    @Test
    public void deviceIdIsMadeOnceAndThenKept() {
        // The application is handed to AppContext before getDeviceId, which uses it to create and
        // keep the id.
        AppContext.setApplication(RuntimeEnvironment.getApplication());

        String id = DeviceIdUtil.getDeviceId();

        assertTrue(id.matches("[0-9a-f]{32}"));
        // A second call returns the stored id and does not make a new one.
        assertEquals(id, DeviceIdUtil.getDeviceId());
    }
}
