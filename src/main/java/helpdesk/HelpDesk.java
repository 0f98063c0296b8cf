package helpdesk;

import android.app.Activity;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.web.WebActivity;

import app.dialog.SupportDialog;

/**
 * The help center is a web page; the support chat is the support-account dialog.
 */
public class HelpDesk {
    public static void showHelpCenter(Activity activity) {
        WebActivity.start(activity, activity.getString(R.string.help_center), activity.getString(R.string.help_center_url));
    }

    public static void showSupportChat(Activity activity) {
        new SupportDialog(activity).show();
    }
}
