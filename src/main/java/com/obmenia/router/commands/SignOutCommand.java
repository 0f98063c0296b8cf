/*
 * Handles "account" + "/signout": signs the device out, or refuses while signed documents are
 * still waiting to upload. execute stores the context and calls handleSignOut, which either shows
 * a blocking error dialog or runs performSignOut. performSignOut shows a progress screen, asks the
 * server to delete this device, and on success completes the local logout and restarts the app at
 * the guide screen in a fresh task.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.welcome.GuideActivity;
import com.obmenia.waiverforever.widget.dialog.DialogActivity;
import com.obmenia.waiverforever.widget.dialog.ProgressDialogActivity;

import app.api.WaiverApi;
import app.network.BaseCallback;
import routing.Command;
import app.ui.ToastUtils;
import app.waiver.core.WaiverCacheManager;

/**
 退出登录的应用路由命令 account/signout
 */
public class SignOutCommand extends Command {

    /**
     * Set by every execute call before any other method runs; the dialog, progress screen and
     * network callbacks all read it later.
     */
    private Context context;
    public SignOutCommand() {
        super("account", "/signout");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        this.context = context;
        handleSignOut();
        // Reports success once the flow has started, even if sign-out is then blocked or the
        // request fails.
        return true;
    }

    // 执行用户退出登录
    private void performSignOut() {
        ProgressDialogActivity.showProgress(context, context.getString(R.string.please_wait));
        // The local logout and the move to the guide screen happen only after the server accepts
        // the device deletion; on error the user stays signed in and sees a toast.
        WaiverApi.deleteDevice(new BaseCallback<EmptyResponse>() {
            @Override
            public void onSuccess(@NonNull retrofit2.Call<EmptyResponse> call, @NonNull EmptyResponse response) {
                LoginManager.instance.onLogoutSuccess(context);
                // 清空任务栈，跳转引导页
                Intent intent = new Intent(context, GuideActivity.class);
                // NEW_TASK lets the start work from a non-activity context, and CLEAR_TASK removes
                // the signed-in screens so Back cannot return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ActivityLauncher.startActivity(context, intent);
            }

            @Override
            public void onError(@NonNull retrofit2.Call<EmptyResponse> call, @NonNull ErrorInfo error) {
                ToastUtils.showShort(R.string.settings_toast_unlink_fail);
            }

            @Override
            public void onFinished() {
                // Runs after the request ends, so the progress screen is removed whether it
                // succeeded or failed.
                ProgressDialogActivity.clearProgress();
            }
        });
    }

    // 处理用户退出登录事件
    private void handleSignOut() {
        // With, say, three documents not yet uploaded, signing out would leave them unsynced, so
        // the dialog is shown and no request is made; only a count of zero goes on to
        // performSignOut.
        if (WaiverCacheManager.getInstance().getUnuploadedCount() > 0) {
            // 有未同步的文档，禁止退出登录
            showUnsyncedWaitersDialog();
        } else {
            performSignOut();
        }
    }

    // 显示存在未同步的文档的弹窗
    private void showUnsyncedWaitersDialog() {
        // The dialog has a single OK button that just cancels it and leaves the user signed in.
        DialogActivity.DialogBuilder dialogBuilder = new DialogActivity.DialogBuilder();
        dialogBuilder.setTitle(context.getResources().getString(R.string.error))
                .setMessage(context.getResources().getString(R.string.sign_out_disabled_due_to_unsynced_waivers))
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        DialogActivity.show(context, dialogBuilder);
    }
}
