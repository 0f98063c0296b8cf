/*
 * Checks that a stored passcode unlocks only with the same digits, and that storing an empty
 * passcode clears it.
 */
package com.obmenia.waiverforever.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordStoreTest {
    /**
     * Both tests store into the application context that Robolectric provides for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyTheStoredPasscodeUnlocks() {
        PasswordStore.setPasscode(context, "1234");

        assertTrue(PasswordStore.checkPasscode(context, "1234"));
        assertFalse(PasswordStore.checkPasscode(context, "4321"));
    }

    @Test
    public void anEmptyPasscodeClearsIt() {
        PasswordStore.setPasscode(context, "1234");
        // Storing an empty string removes the passcode, so hasPasscode is false afterwards.
        PasswordStore.setPasscode(context, "");

        assertFalse(PasswordStore.hasPasscode(context));
    }
}
