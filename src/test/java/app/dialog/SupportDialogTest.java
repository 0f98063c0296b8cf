/*
 * Shows the support dialog in a bare activity and checks the whole flow: the account text is
 * shown, tapping the copy icon puts that same text on the clipboard, and the positive button
 * closes the dialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.obmenia.waiverforever.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The support chat (11.12, 10.21): the support account shown, and copied. */
@RunWith(RobolectricTestRunner.class)
public class SupportDialogTest {

    @Test
    public void showsTheSupportAccountAndCopiesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new SupportDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView account = dialog.findViewById(R.id.tv_wechat_account);
        // The click runs before the assertions, so the clipboard check below depends on it.
        dialog.findViewById(R.id.iv_copy).performClick();

        assertTrue(dialog.isShowing());
        assertTrue(account.getText().toString().contains("示例客服"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is compared, and it must match the shown account
        // text exactly.
        assertEquals("示例客服", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The positive button is expected to dismiss the dialog.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
    }
}
