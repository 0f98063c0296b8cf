/*
 * Handles "kiosk" + "/settings" by starting the kiosk settings screen; the result is whatever the
 * launcher reports for that start.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.settings.KioskSettingsActivity;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import routing.Command;

/**
 应用路由格式: kiosk/settings
 */
public class KioskSettingsCommand extends Command {
    public KioskSettingsCommand() {
        super("kiosk", "/settings");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        return ActivityLauncher.startActivity(
                context,
                KioskSettingsActivity.class
        );
    }
}
