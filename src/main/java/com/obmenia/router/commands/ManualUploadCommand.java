/*
 * Handles "kiosk" + "/manual_upload" by scheduling an upload of signed documents not yet synced,
 * telling the user by toast whether it started.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.NetworkUtil;

import routing.Command;
import app.ui.ToastUtils;
import app.waiver.core.WaiverCacheManager;

/**
 * 手动触发上传未同步的签署文档的应用路由命令 kiosk/manual_upload
 */
public class ManualUploadCommand extends Command {
    public ManualUploadCommand() {
        super("kiosk", "/manual_upload");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        // Offline, only a toast is shown and no upload is scheduled; online, the upload is
        // scheduled with this command's label as its source.
        if (!NetworkUtil.isNetworkConnected(context)) {
            ToastUtils.showShort(R.string.tip_network_unavailable_when_uploading);
        } else {
            ToastUtils.showShort(R.string.tip_upload_start);
            WaiverCacheManager.getInstance().scheduleUpload("ManualUploadWaiverCommand");
        }
        // Returns true on both branches, including when nothing was scheduled.
        return true;
    }
}
