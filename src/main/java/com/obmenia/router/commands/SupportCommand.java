/*
 * Handles "more" + "/support" by opening the support chat on the activity at the top of the app's
 * activity stack.
 */
package com.obmenia.router.commands;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.utils.ActivityStack;

import helpdesk.HelpDesk;
import routing.Command;

/**
 应用路由格式: more/support
 */
public class SupportCommand extends Command {
    public SupportCommand() {
        super("more", "/support");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        // 使用栈顶 Activity 打开 support 聊天
        Activity activity = ActivityStack.instance.getTopActivity();
        // With no activity on the stack the chat cannot be shown, so the route is reported
        // unhandled.
        if (activity == null) {
            return false;
        }
        HelpDesk.showSupportChat(activity);
        return true;
    }
}
