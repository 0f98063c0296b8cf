/*
 * Checks that RoundOutlineProvider gives a view's outline a corner radius of two
 * density-independent pixels, converted at the display's density.
 */
package com.obmenia.waiverforever.recentlysigned;

import static org.junit.Assert.assertEquals;

import android.graphics.Outline;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RoundOutlineProviderTest {

    @Test
    @Config(qualifiers = "xxhdpi")
    public void cornersAreTwoDpAtTheDisplayDensity() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Gives the view a 100 by 40 pixel size, so the provider has bounds to outline.
        view.layout(0, 0, 100, 40);
        Outline outline = new Outline();

        new RoundOutlineProvider().getOutline(view, outline);

        // At xxhdpi the density is 3, so 2 dp times 3 gives a 6 pixel radius.
        assertEquals(6f, outline.getRadius(), 0f);
    }
}
