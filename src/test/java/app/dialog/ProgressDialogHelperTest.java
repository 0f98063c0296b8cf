/*
 * Checks that ProgressDialogHelper keeps only one progress dialog: a new showProgress closes the
 * earlier one, and hideProgress closes the current one.
 */
package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogHelperTest {

    @Test
    public void eachShowReplacesTheDialogBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialogHelper helper = new ProgressDialogHelper(activity);

        helper.showProgress("Uploading");
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        helper.showProgress("Saving");
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();

        // The first dialog must be dismissed when the second one is shown, not left behind it.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        helper.hideProgress();
        assertFalse(second.isShowing());
    }
}
