/*
 * Handles "more" + "/scan_checkin" by launching the scan-to-check-in screen; always reports
 * success.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import routing.Command;

/**
 扫码快捷跳转命令 more/scan_checkin
 */
public class ScanCheckInCommand extends Command {
    public ScanCheckInCommand() {
        super("more", "/scan_checkin");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        ScanToCheckInActivity.launch(context);
        return true;
    }
}
