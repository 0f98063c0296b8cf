/*
 * Completes a server deletion begun by DeleteClickListener, reaching the attachment and activity
 * through that listener's fields.
 */
package com.obmenia.waiverforever.recentlysigned;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;

import app.account.PictureSync;
import app.network.LifecycleCallback;
import app.ui.ToastUtils;

import retrofit2.Call;

class DeleteResponseCallback extends LifecycleCallback<EmptyResponse> {

    final DeleteClickListener clickListener;

    @Override
    public void showError(@NonNull Call<EmptyResponse> call, @NonNull ErrorInfo error) {
        // On failure the progress closes and the list is left as it was.
        super.showError(call, error);
        ToastUtils.showShort(error.getErrorMsg());
        clickListener.activity.loadingDialog.dismissProgress();
    }

    @Override
    public void onAttachedSuccess(@NonNull Call<EmptyResponse> call, @NonNull EmptyResponse data) {
        super.onAttachedSuccess(call, data);
        if (clickListener.attachment.isPicture() && clickListener.activity.resultDoc != null) {
            // Unlike the local-only path, this loop does not stop at the first match: every stored
            // picture with the same timestamp loses its file.
            for (PictureSync pictureSync : clickListener.activity.resultDoc.getPictures()) {
                if (pictureSync.getTimestamp() == clickListener.attachment.getTimestamp()) {
                    pictureSync.deleteLocalFile();
                }
            }
        }
        // The row is removed whether or not a local file was found.
        clickListener.activity.removeAttachment(clickListener.attachment);
        clickListener.activity.loadingDialog.dismissProgress();
        ToastUtils.showShort(R.string.delete_attachment_success);
    }

    DeleteResponseCallback(DeleteClickListener clickListener, Activity activity) {
        // The activity goes to LifecycleCallback, and the listener supplies the rest of the state.
        super(activity);
        this.clickListener = clickListener;
    }
}
