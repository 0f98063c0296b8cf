/*
 * Handles "kiosk" + "/splash" by starting the document screen through its splash entry point and
 * always reports success.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.home.DocumentActivity;

import routing.Command;

/**
 应用路由格式：
 kiosk/splash
 */
public class KioskSplashCommand extends Command {
    public KioskSplashCommand() {
        super("kiosk", "/splash");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        DocumentActivity.startForSplash(context);
        return true;
    }
}
