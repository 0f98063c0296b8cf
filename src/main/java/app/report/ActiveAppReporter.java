/*
 * Sends an ACTIVE_APP event, carrying the login state, at most once per local calendar day. The
 * day's date is kept in shared preferences and compared as a yyyy-MM-dd string before sending.
 */
package app.report;

import android.text.TextUtils;

import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.utils.SharedPrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.AppContext;

public class ActiveAppReporter {

    public void reportActive() {
        String lastDate = SharedPrefsUtils.getPrefs(AppContext.getApplication()).getStringDefaultNull("last_report_active_date");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = format.format(new Date());
        if (TextUtils.equals(lastDate, date)) {
            return;
        }
        // The date is stored before the event is sent, so a failed send is not retried the same
        // day.
        SharedPrefsUtils.getPrefs(AppContext.getApplication()).putString("last_report_active_date", date);
        new EventTracker("ACTIVE_APP")
                .addParam("login", LoginManager.instance.isLoggedIn())
                .send();
    }
}
