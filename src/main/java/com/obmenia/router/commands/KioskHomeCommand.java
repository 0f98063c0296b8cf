/*
 * Handles the bare "kiosk" route, whose path is empty, by starting DocumentActivity and returning
 * the launcher's result.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import routing.Command;

/**
 应用路由格式: kiosk
 */
public class KioskHomeCommand extends Command {
    public KioskHomeCommand() {
        super("kiosk", "");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        return ActivityLauncher.startActivity(
                context,
                DocumentActivity.class
        );
    }
}
