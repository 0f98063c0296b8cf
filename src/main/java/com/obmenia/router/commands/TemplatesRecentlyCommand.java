/*
 * Handles "templates" + "/recently" by starting WelcomeActivity and returning the launcher's
 * result for that start.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.welcome.WelcomeActivity;

import routing.Command;

/**
 应用路由格式: templates/recently
 */
public class TemplatesRecentlyCommand extends Command {
    public TemplatesRecentlyCommand() {
        super("templates", "/recently");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        return ActivityLauncher.startActivity(
                context,
                WelcomeActivity.class
        );
    }
}
