/*
 * Handles the "more" + "/acknowledgements" route by opening a bundled HTML page from the app's
 * assets in the in-app web screen, and always reports it as handled.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.widget.web.WebActivity;

import routing.Command;

/**
 应用路由格式:
 more/acknowledgements
 */
public class AcknowledgementsCommand extends Command {
    public AcknowledgementsCommand() {
        super("more", "/acknowledgements");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        WebActivity.startWithUrl(
                context,
                "file:///android_asset/acknowledgements/acknowledgements.html"
        );
        return true;
    }
}
