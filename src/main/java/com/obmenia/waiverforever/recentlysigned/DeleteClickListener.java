/*
 * Runs when the user confirms deleting an attachment. An attachment without a server id exists
 * only on this device, so only a matching local picture file is removed. One with an id is deleted
 * on the server, and DeleteResponseCallback finishes the work.
 */
package com.obmenia.waiverforever.recentlysigned;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.Attachment;

import app.account.PictureSync;
import app.api.WaiverApi;
import app.ui.ToastUtils;

class DeleteClickListener implements DialogInterface.OnClickListener {

    final AttachmentsActivity activity;
    final Attachment attachment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (TextUtils.isEmpty(attachment.getId())) {
            // no server id: only delete the local picture
            if (attachment.isPicture() && activity.resultDoc != null) {
                // Matches the local picture by timestamp and stops at the first hit. A note
                // without an id, or a picture with no local match, is left untouched and no
                // message is shown.
                for (PictureSync pictureSync : activity.resultDoc.getPictures()) {
                    if (pictureSync.getTimestamp() == attachment.getTimestamp()) {
                        pictureSync.deleteLocalFile();
                        activity.removeAttachment(attachment);
                        ToastUtils.showShort(R.string.delete_attachment_success);
                        break;
                    }
                }
            }
            return;
        }
        activity.loadingDialog.showProgressCancelable(null, false);
        WaiverApi.deleteAttachment(activity.syncedKey,
                attachment,
                new DeleteResponseCallback(DeleteClickListener.this, activity));
    }

    DeleteClickListener(AttachmentsActivity activity, Attachment attachment) {
        this.activity = activity;
        this.attachment = attachment;
    }
}
