/*
 * Handles "templates" + "/modify" by opening the web console's template builder in the in-app web
 * screen, signed in with the current access token.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.app.AppUrls;
import com.obmenia.waiverforever.widget.web.WebActivity;

import java.util.Locale;

import app.network.TokenStore;
import routing.Command;

/**
 编辑模板的应用路由命令 templates/modify?template_id={template_id}
 */
public class ModifyTemplateCommand extends Command {
    public ModifyTemplateCommand() {
        super("templates", "/modify");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        // For template_id=42 the URL is
        // "<console>/auth/signin?access_token=<token>&from=template/42/template_builder?app_view_mode";
        // a missing template_id is formatted as the text "null".
        String url = String.format(Locale.ENGLISH,
                "%s/auth/signin?access_token=%s&from=template/%s/template_builder?app_view_mode",
                AppUrls.getConsoleUrl(context),
                TokenStore.getToken(),
                uri.getQueryParameter("template_id")
        );
        WebActivity.startWithUrl(context, url);
        return true;
    }
}
