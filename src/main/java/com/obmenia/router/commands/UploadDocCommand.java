/*
 * Handles the "upload_doc" route, whose path is empty, by scheduling an upload of unsynced signed
 * documents when the network is connected.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.utils.NetworkUtil;

import routing.Command;
import app.waiver.core.WaiverCacheManager;

/**
 * 上传未同步的签署文档的应用路由命令 upload_doc
 */
public class UploadDocCommand extends Command {
    public UploadDocCommand() {
        super("upload_doc", "");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        // Offline, the command quietly does nothing, with no toast, unlike the manual upload
        // command.
        if (!NetworkUtil.isNetworkConnected(context)) {
            // 网络连接不可用时，不执行底层上传
        } else {
            WaiverCacheManager.getInstance().scheduleUpload("UploadDocCommand");
        }
        // Returns true whether or not an upload was scheduled.
        return true;
    }
}
