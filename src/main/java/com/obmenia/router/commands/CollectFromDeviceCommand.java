/*
 * Handles "templates" + "/collect_from_device" by opening the document screen in mode 1 for a
 * template version named in the URI query.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.home.DocumentActivity;

import java.util.Locale;

import app.log.LogUtil;
import routing.Command;

/**
 应用路由格式:
 templates/collect_from_device
 */
public class CollectFromDeviceCommand extends Command {
    public CollectFromDeviceCommand() {
        super("templates", "/collect_from_device");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        String templateId = uri.getQueryParameter("template_id");
        String versionId = uri.getQueryParameter("version_id");

        // Both template_id and version_id must be present and non-empty; for example
        // "templates/collect_from_device?template_id=7" has no version_id, so it is logged and
        // rejected with false. Only versionId is passed on.
        if (TextUtils.isEmpty(templateId) || TextUtils.isEmpty(versionId)) {
            LogUtil.error(
                    "CollectFromDeviceCommand",
                    String.format(Locale.ENGLISH, "bad request, template id: %s, version id: %s", templateId, versionId)
            );
            return false;
        }

        DocumentActivity.startWithMode(
                context,
                1,
                versionId
        );

        return true;
    }
}
