/*
 * Routes "more" + "/about" either to an in-app web about page or, when upgrade information is
 * pending, to the upgrade check.
 */
package com.obmenia.router.commands;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.appuprade.AppUpgradeManager;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.ActivityStack;
import com.obmenia.waiverforever.widget.web.WebActivity;

import routing.Command;

public class AboutCommand extends Command {
    public AboutCommand() {
        super("more", "/about");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        AppUpgradeManager manager = AppUpgradeManager.INSTANCE;
        // With no pending upgrade the about page URL is filled in with a hard-coded version
        // string; otherwise the upgrade check runs on the top activity.
        if (manager.getPendingUpgradeInfo() == null) {
            // 没有检测到升级信息，跳到内置浏览器的关于界面
            WebActivity.start(
                    context,
                    context.getString(R.string.about),
                    context.getString(R.string.about_page_url, "3.56.4")
            );
        } else {
            Activity topActivity = ActivityStack.instance.getTopActivity();
            manager.checkUpdateIfNeeded(topActivity, true, false);
        }

        // Reports the route as handled on both branches.
        return true;
    }
}
