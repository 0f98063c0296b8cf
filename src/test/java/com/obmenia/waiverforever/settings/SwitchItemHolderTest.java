/*
 * Tapping a settings row bound to a switch and a preference key turns the setting on and stores
 * it. A second holder built on the same key shows the switch on, and RequiredFieldsHighlight
 * reports the same value through isEditable.
 */
package com.obmenia.waiverforever.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.obmenia.waiverforever.home.RequiredFieldsHighlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.AppContext;

@RunWith(RobolectricTestRunner.class)
public class SwitchItemHolderTest {

    @Test
    public void tappingTheRowTurnsTheHighlightOnAndANewScreenShowsItOn() {
        Context context = RuntimeEnvironment.getApplication();
        // The application is handed to AppContext before the holders are built and before
        // RequiredFieldsHighlight reads the setting.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        View row = new View(context);
        Switch highlight = new Switch(context);
        // Binds the row and switch to the given key, with false as the starting value, so the
        // switch starts unchecked.
        new SwitchItemHolder(row, highlight, "highlight_required_fields", false);
        assertFalse(highlight.isChecked());

        row.performClick();

        Switch reopened = new Switch(context);
        // A new holder on the same key reads the stored value, showing that the tap was saved and
        // not just drawn.
        new SwitchItemHolder(new View(context), reopened, "highlight_required_fields", false);
        assertTrue(reopened.isChecked());
        assertTrue(new RequiredFieldsHighlight().isEditable());
    }
}
