/*
 * Handles "more" + "/guide" by opening the tutorial URL from string resources in the in-app web
 * screen; always reports the route as handled.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.web.WebActivity;

import routing.Command;

/**
 应用路由格式: more/guide
 */
public class GuideCommand extends Command {
    public GuideCommand() {
        super("more", "/guide");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        WebActivity.startWithUrl(
                context,
                context.getString(R.string.tutorial_url)
        );
        return true;
    }
}
