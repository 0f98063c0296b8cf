/*
 * Handles "account" + "/more_sheets" by starting GetMoreSheetsActivity and passing back whatever
 * the launcher reports for that start.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.recentlysigned.GetMoreSheetsActivity;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import routing.Command;

/**
 应用路由格式: account/more_sheets
 */
public class MoreSheetsCommand extends Command {
    public MoreSheetsCommand() {
        super("account", "/more_sheets");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        return ActivityLauncher.startActivity(
                context,
                GetMoreSheetsActivity.class
        );
    }
}
