/*
 * Handles "account" + "/recently_signed" by starting the screen that lists locally uploaded signed
 * documents, returning the launcher's result for that start.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.recentlysigned.LocalUploadedWaiversActivity;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import routing.Command;

/**
 应用路由格式: account/recently_signed
 */
public class RecentlySignedCommand extends Command {
    public RecentlySignedCommand() {
        super("account", "/recently_signed");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        return ActivityLauncher.startActivity(
                context,
                LocalUploadedWaiversActivity.class
        );
    }
}
