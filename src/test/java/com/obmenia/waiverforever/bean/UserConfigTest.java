/*
 * Parses backend JSON into UserConfig with JsonParser and checks the permission flags, the
 * verified flag and the account state read from the nested other object. Permissions that are
 * absent count as allowed.
 */
package com.obmenia.waiverforever.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.ui.JsonParser;

/**
 * The account's permission and plan flags as the backend sends them.
 */
public class UserConfigTest {

    private static UserConfig parse(String json) {
        return JsonParser.fromJson(json, UserConfig.class);
    }

    @Test
    public void permissionsDenyOnlyWhenSetToSomethingOtherThanTrue() {
        // waiver_editing is false and so denies; view_waiver is the string "true" and still
        // allows; template editing is absent and therefore allowed.
        UserConfig limited = parse("{\"permission_map\":{\"waiver_editing\":false,\"view_waiver\":\"true\"}}");
        assertFalse(limited.canEditWaiver());
        assertTrue(limited.canViewWaiver());
        assertTrue(limited.canEditTemplate());

        // With no permission map and no verified field, editing is allowed and the account counts
        // as verified.
        UserConfig bare = parse("{\"username\":\"ann@example.com\"}");
        assertTrue(bare.canEditWaiver());
        assertTrue(bare.isVerified());
    }

    @Test
    public void suspensionAndCancellationComeFromOther() {
        // Suspension and the cancel time are read inside other; account_will_be_suspended is the
        // string "false" and reads as not set.
        UserConfig config = parse("{\"verified\":false,\"other\":{\"account_suspended\":true,"
                + "\"account_will_be_suspended\":\"false\",\"account_estimate_cancel_timestamp\":1700000000.5}}");

        assertTrue(config.isSuspended());
        assertFalse(config.willBeSuspended());
        // The seconds value 1700000000.5 becomes 1700000000000 ms; the fraction is dropped, since
        // scaling it would give 1700000000500.
        assertEquals(1700000000000L, config.getCancelTimeInMillis());
        assertFalse(config.isVerified());
    }
}
