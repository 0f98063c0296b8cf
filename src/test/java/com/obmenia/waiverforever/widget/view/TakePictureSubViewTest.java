/*
 * Checks how TakePictureSubView lays out its three children on a 1080 x 1920 screen with a 640 x
 * 480 camera preview. The preview, child 0, is scaled to the full width and centred, and children
 * 1 and 2 fill the strips above and below it.
 */
package com.obmenia.waiverforever.widget.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakePictureSubViewTest {

    /**
     * The child's bounds in its parent's coordinates, in a form comparable with the expected
     * Rects.
     */
    private static Rect frame(View v) {
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    @Test
    public void fittedPreviewIsCentredBetweenTopAndBottomBars() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TakePictureSubView view = new TakePictureSubView(activity, null);
        Camera camera = Camera.open();
        // A 640x480 preview stands 480 wide and 640 tall in portrait.
        view.previewSize = camera.new Size(640, 480);

        view.layout(0, 0, 1080, 1920);

        // In portrait the preview is 480 x 640; scaled to 1080 wide it is 1440 tall, and (1920 −
        // 1440) / 2 = 240 leaves a 240 px strip above and below.
        assertEquals(new Rect(0, 240, 1080, 1680), frame(view.getChildAt(0)));
        assertEquals(new Rect(0, 0, 1080, 240), frame(view.getChildAt(1)));
        assertEquals(new Rect(0, 1680, 1080, 1920), frame(view.getChildAt(2)));
        camera.release();
    }
}
