/*
 * Handles "more" + "/attach_picture" by starting AttachPictureActivity, which scans first and only
 * then opens the upload screen; returns whatever the launcher reports.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.utils.ActivityLauncher;

import routing.Command;

/**
 补充签名单图片功能的跳转命令
 应用路由格式:
 more/attach_picture
 */
public class AttachPictureCommand extends Command {
    public AttachPictureCommand() {
        super("more", "/attach_picture");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        // 跳转到入口界面，实际还需要扫码后再跳转目标界面
        return ActivityLauncher.startActivity(
                context,
                AttachPictureActivity.class
        );
    }
}
