/*
 * Builds a User-Agent string from the app-name resource, a fixed version, device
 * manufacturer_model, Android release, a build number and a commit string.
 */
package app.api;

import android.os.Build;

import app.ui.AppContext;

import com.obmenia.waiverforever.R;

import java.util.Locale;

public final class UserAgent
{
	public static String userAgent()
	{
		return String.format(Locale.ENGLISH, "%s/%s (%s; Android %s; Build %s; Commit %s)",
													AppContext.getAppContext().getString(R.string.app_name_ua),
													"3.56.4",
													Build.MANUFACTURER + "_" + Build.MODEL,
													Build.VERSION.RELEASE,
													3560400,
													"3ea7b25a"
		);
	}
}
