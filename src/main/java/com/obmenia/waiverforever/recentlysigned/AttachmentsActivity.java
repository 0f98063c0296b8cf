/*
 * Shows the attachments of one signed waiver and lets the user add, delete, view and save them.
 * Opened with a rowId, it builds the list from the waiver's locally stored pictures and then
 * merges server data by timestamp. Opened with only a synced key, it shows what the server
 * returns. A picture is added through UploadPictureActivity with request code 1000, and the list
 * reloads on success. A text note is posted straight to the server. Deletion is handed to
 * DeleteClickListener, which calls back into removeAttachment. The attachments field and the
 * adapter are kept in step by addAttachment and removeAttachment.
 */
package com.obmenia.waiverforever.recentlysigned;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmenia.template.component.TextDialog;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.app.BaseFragmentActivity;
import com.obmenia.waiverforever.bean.Attachment;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.DeviceUtil;
import com.bumptech.glide.Glide;

import app.account.PictureSync;
import app.api.WaiverApi;
import app.dialog.ProgressDialogHelper;
import app.network.BaseCallback;
import app.ui.ImageSaver;
import app.ui.ThreadUtils;
import app.ui.ToastUtils;

import database.DocDatabase;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import dialog.ChoiceDialog;

import retrofit2.Call;

import analytics.Analytics;

import com.bumptech.glide.load.model.GlideUrl;

public class AttachmentsActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * Package-private, like resultDoc and syncedKey below, because DeleteClickListener and
     * DeleteResponseCallback read them directly.
     */
    ProgressDialogHelper loadingDialog;
    ResultDoc resultDoc;
    String syncedKey;
    private RecyclerView recyclerView;
    private AttachmentAdapter adapter;
    private TextView emptyTipView;

    /**
     * Working list handed to the adapter by bindAttachments. addAttachment inserts into it by
     * descending timestamp, and the adapter is told of each insert and removal at the same index.
     */
    private final List<Attachment> attachments = new ArrayList<>();


    /**
     * Checked before loadAttachments asks the server for attachments to merge.
     */
    private boolean remoteFetched;

    /**
     * Collects only picture attachments, in list order, into two lists that line up index for
     * index, so the tapped attachment's index in attachmentList is its start position among urls.
     * For example, with [note, picA, picB], tapping picB gives position 1. Remote http links
     * become PictureUrl so their cache key ignores the signing parameters, and other paths stay
     * plain ImageUrl.
     */
    private void openPhotoViewer(Attachment attachment) {
        List<Attachment> attachmentList = new ArrayList<>();
        ArrayList<ImageUrl> urls = new ArrayList<>();
        for (Attachment lAttachment : attachments) {
            if (lAttachment.isPicture()) {
                final String pictureUrl = lAttachment.getPictureUrl();
                if (pictureUrl.startsWith("http")) {
                    urls.add(new PictureUrl(pictureUrl));
                } else {
                    urls.add(new ImageUrl(pictureUrl));
                }
                attachmentList.add(lAttachment);
            }
        }
        int position = attachmentList.indexOf(attachment);
        PhotoActivity.Companion.start(this, urls, position);
    }

    /**
     * Local mode: readIntentExtras loads the ResultDoc for rowId and takes the synced key from it;
     * allowEdit false hides the attach button.
     */
    public static void startByRowId(@NonNull Context context, long rowId, boolean allowEdit) {
        Intent intent = new Intent(context, AttachmentsActivity.class);
        intent.putExtra("rowId", rowId);
        intent.putExtra("canEdit", allowEdit);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Server-only mode: there is no local ResultDoc, so loadAttachments fetches everything with
     * this key.
     */
    public static void startBySyncedKey(@NonNull Context context, String syncedKey, boolean allowEdit) {
        Intent intent = new Intent(context, AttachmentsActivity.class);
        intent.putExtra("syncedKey", syncedKey);
        intent.putExtra("canEdit", allowEdit);
        ActivityLauncher.startActivity(context, intent);
    }

    private void showTextNoteDialog() {
        Analytics.event("waiverDetail_attachListClickAttachText").send();
        // Notes exist only on the server, so a waiver without a synced key cannot take one.
        if (TextUtils.isEmpty(syncedKey)) {
            ToastUtils.showShort(R.string.attach_text_failed_due_to_unsynced);
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_attach_waiver_note, null);
        final EditText etContent = contentView.findViewById(R.id.et_content);
        final TextView tvCharCount = contentView.findViewById(R.id.tv_char_count);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over 1000 after each edit.
                tvCharCount.setText(s.toString().length() + "/1000");
            }
        });
        final TextDialog dialog = new TextDialog(this);
        dialog.setTitle(getString(R.string.attach_text));
        dialog.setIconVisible(true);
        dialog.setContentView(contentView);
        View btnConfirm = contentView.findViewById(R.id.btn_confirm);
        // The confirm button is part of the inflated layout, not a dialog button, so
        // submitTextNote must dismiss the dialog itself.
        btnConfirm.setOnClickListener(v -> submitTextNote(etContent, dialog, v));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        etContent.requestFocus();
    }

    private void confirmSavePicture(final Attachment attachment) {
        new TextDialog(this)
                .setMessageRes(R.string.save_picture_confirm)
                .setPositiveButton(R.string.save, (dialog, which) -> savePictureToGallery(attachment, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();

    }

    private void initViews() {
        setTitle(R.string.attachment_list);
        setRightBtnText2(getString(R.string.attach));
        // Taps open the photo viewer only for pictures, long presses go to the save confirmation,
        // and delete taps go to confirmDelete.
        adapter = new AttachmentAdapter() {
            @Override
            public void onItemClicked(@NonNull Attachment attachment) {
                if (attachment.isPicture()) {
                    openPhotoViewer(attachment);
                }
            }

            @Override
            public void onDeleteClicked(@NonNull Attachment attachment) {
                confirmDelete(attachment);
            }

            @Override
            public void onItemLongClicked(@NonNull Attachment attachment) {
                confirmSavePicture(attachment);
            }
        };
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Keeps the empty tip in step with the adapter after a full rebind, an insert or a
        // removal.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyTip();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateEmptyTip();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyTip();
            }
        });
        emptyTipView = findViewById(R.id.tv_empty_tip);
        // Created here so it exists before loadAttachments, whose server fetch shows progress.
        loadingDialog = new ProgressDialogHelper(this);
    }

    /**
     * Empty text just closes the dialog without a request. Otherwise progress is shown and the
     * note is posted with the current time in milliseconds. On success the returned attachment is
     * inserted by timestamp; on error only a toast appears and the dialog stays open with the
     * text.
     */
    private void submitTextNote(EditText etContent, TextDialog dialog, View v) {
        String text = etContent.getText().toString();
        if (TextUtils.isEmpty(text)) {
            dialog.dismiss();
            return;
        }
        loadingDialog.showProgressCancelable(null, false);
        WaiverApi.addNote(syncedKey, text, System.currentTimeMillis(), new BaseCallback<Attachment>() {
            @Override
            public void onFinished() {
                loadingDialog.dismissProgress();
            }

            @Override
            public void onError(Call<Attachment> call, @NonNull ErrorInfo error) {
                ToastUtils.showShort(error.msg);
            }

            @Override
            public void onSuccess(Call<Attachment> call, @NonNull Attachment data) {
                loadingDialog.dismissProgress();
                dialog.dismiss();
                addAttachment(data);
                ToastUtils.showShort(R.string.attach_text_success);
            }
        });
    }

    /**
     * Loads the picture as a bitmap through Glide and hands it to ImageSaver. Remote http links
     * get a GlideUrl whose cache key comes from PictureUrl, so a link re-signed with new Expires
     * or Signature values still maps to the same cached image the photo viewer uses. Local paths
     * are loaded as plain strings.
     */
    private void savePictureToGallery(final Attachment attachment, final DialogInterface dialog, final int which) {
        Object model;
        String pictureUrl = attachment.getPictureUrl();
        model = pictureUrl;
        if (attachment.getPictureUrl().startsWith("http")) {
            model = new GlideUrl(attachment.getPictureUrl()) {
                @Override
                public String getCacheKey() {
                    return new PictureUrl(attachment.getPictureUrl()).getCacheKey();
                }
            };
        }
        Glide.with(this).asBitmap().load(model).into(new CustomTarget<Bitmap>() {

            // Returns null as the Unit value the Kotlin callback expects; a failed save shows no
            // toast here.
            private Unit showSavedTip(Boolean success) {
                if (success) {
                    ToastUtils.showLong(getString(R.string.picture_has_been_saved_gallery));
                }
                return null;
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                // Passes the storage permission denial text along with the bitmap; the result
                // arrives in showSavedTip.
                ImageSaver.instance.saveBitmap(AttachmentsActivity.this,
                        resource,
                        getString(R.string.permission_denied_tip_for_sd),
                        success -> showSavedTip(success));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // The bitmap is only saved, never shown, so there is nothing to release.
            }

        });
    }

    /**
     * Without a local ResultDoc, everything comes from the server. With one, the list is rebuilt
     * from the doc's PictureSync records and shown at once. Then, if a synced key exists, it is
     * enriched from the server without clearing what is shown.
     */
    private void loadAttachments() {
        if (resultDoc == null) {
            fetchAttachments();
        } else {
            // Cleared first so a reload after an upload does not duplicate local pictures.
            attachments.clear();
            for (PictureSync pictureSync : resultDoc.getPictures()) {
                Attachment attachment = new Attachment();
                attachment.setTitle(pictureSync.getTitle());
                attachment.setTimestamp(pictureSync.getTimestamp());
                attachment.setType("picture");
                attachment.setFileUrlHost("");
                attachment.setFileUrlPath(pictureSync.getImageUri());
                attachment.setSynced(pictureSync.isSynced());
                String from = pictureSync.getFrom();
                // Anything whose origin is not the signer is labelled with the device's Bluetooth
                // name.
                if (!"signer".equals(from)) {
                    from = DeviceUtil.getBluetoothName();
                }
                attachment.setSignFrom(from);
                attachments.add(attachment);
            }

            // 从服务器同步附件, 以时间戳为联结: type 为 picture 的, 到本地 attachments 列表中查询同时间戳的记录, 存在则更新记录的 id
            // 其他类型的附件则添加到列表
            if (!remoteFetched && !TextUtils.isEmpty(syncedKey)) {
                WaiverApi.getAttachments(syncedKey, new BaseCallback<Attachment.AttachmentsResponse>() {
                    @Override
                    public void onSuccess(Call<Attachment.AttachmentsResponse> call, @NonNull Attachment.AttachmentsResponse data) {
                        remoteFetched = false;
                        // A matched local picture gains the server id, which makes
                        // DeleteClickListener delete it on the server instead of only locally. A
                        // server picture with no local match is not added. Notes and other types
                        // go through addAttachment, which ignores duplicates and keeps the order.
                        for (Attachment attachment : data.getAttachments()) {
                            if (attachment.isPicture()) {
                                for (Attachment localAttachment : attachments) {
                                    if (localAttachment.getTimestamp() == attachment.getTimestamp()) {
                                        localAttachment.setId(attachment.getId());
                                        break;
                                    }
                                }
                            } else {
                                addAttachment(attachment);
                            }
                        }
                    }
                });
            }
            // Bound before the server answers. Later additions reach the adapter through
            // addAttachment, while id updates happen in place on the same objects.
            bindAttachments(attachments);
        }
    }

    /**
     * Ignores an attachment already in the list by equals. Otherwise it is placed before the first
     * item with a smaller timestamp: with timestamps [300, 200, 100], 250 goes to index 1 and 50
     * goes to the end. Equal timestamps go after the existing ones, and the adapter gets the same
     * index.
     */
    private void addAttachment(Attachment newAttachment) {
        if (attachments.contains(newAttachment)) {
            return;
        }
        int insertIndex = attachments.size();
        for (int i = 0; i < attachments.size(); i++) {
            if (newAttachment.getTimestamp() > attachments.get(i).getTimestamp()) {
                insertIndex = i;
                break;
            }
        }
        attachments.add(insertIndex, newAttachment);
        adapter.insertAttachment(insertIndex, newAttachment);
        // scroll to the new first item
        if (insertIndex == 0) {
            // Delayed so the insert is laid out before scrolling to the new top item.
            ThreadUtils.postDelayed(() -> scrollToTop(), 300);
        }
    }

    /**
     * The index is taken before removal so the adapter is told the position the item had.
     */
    final void removeAttachment(Attachment changedAttachment) {
        int removeIndex = attachments.indexOf(changedAttachment);
        attachments.remove(changedAttachment);
        adapter.removeAttachment(removeIndex);
    }

    private void confirmDelete(Attachment attachment) {
        new TextDialog(this)
                .setMessageRes(R.string.delete_attachment_title)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DeleteClickListener(this, attachment))
                .show();
    }

    /**
     * Returns false, which closes the activity, when the syncedKey extra is present but empty or
     * the rowId matches no stored ResultDoc. A found ResultDoc overrides syncedKey with its signed
     * doc key, which may be empty; text notes are then refused. canEdit defaults to true, so only
     * an explicit false hides the attach button.
     */
    private boolean readIntentExtras() {
        if (getIntent().hasExtra("syncedKey")) {
            syncedKey = getIntent().getStringExtra("syncedKey");
            if (TextUtils.isEmpty(syncedKey)) {
                return false;
            }
        }
        if (getIntent().hasExtra("rowId")) {
            final long rowId = getIntent().getLongExtra("rowId", 0);
            resultDoc = DocDatabase.getInstance().getResultDoc(rowId);
            if (resultDoc == null) {
                return false;
            }
            syncedKey = resultDoc.getSignedDocKey();
        }
        if (!getIntent().getBooleanExtra("canEdit", true)) {
            setRightBtnVisibility2(View.GONE);
        }
        return true;
    }

    /**
     * Replaces the whole list with the server's. On error, the base error handling runs and then
     * the activity closes, since it has nothing else to show.
     */
    private void fetchAttachments() {
        loadingDialog.showProgressCancelable(null, false);
        WaiverApi.getAttachments(syncedKey, new BaseCallback<Attachment.AttachmentsResponse>() {
            @Override
            public void onSuccess(Call<Attachment.AttachmentsResponse> call, @NonNull Attachment.AttachmentsResponse data) {
                loadingDialog.dismissProgress();
                attachments.clear();
                attachments.addAll(data.getAttachments());
                bindAttachments(attachments);
            }

            @Override
            public void onError(Call<Attachment.AttachmentsResponse> call, @NonNull ErrorInfo error) {
                super.onError(call, error);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // 1000 is the request code passed to UploadPictureActivity in onItemClick, so each
        // successful upload reloads the list.
        switch (requestCode) {
            case 1000:
                loadAttachments();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments);
        // Views, adapter and loading dialog must exist before readIntentExtras may hide the attach
        // button and before loadAttachments binds data.
        initViews();
        if (!readIntentExtras()) {
            finish();
            return;
        }
        loadAttachments();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the item order built in onRightAction: 0 attaches a picture, and
        // anything else a text note.
        if (position == 0) {
            Analytics.event("waiverDetail_attachPic").send();
            // Without a local doc, the picture goes straight to the server by key; with one, it is
            // stored locally against the doc's row.
            if (resultDoc == null) {
                UploadPictureActivity.startBySignedDocKey(this, syncedKey, 1000);
            } else {
                UploadPictureActivity.startByResultDocRowid(this, resultDoc.getRowid(), 1000);
            }
        } else {
            showTextNoteDialog();
        }
    }

    @Override
    public void onRightAction() {
        List<String> itemList = new ArrayList<>();
        itemList.add(getString(R.string.attach_picture));
        itemList.add(getString(R.string.attach_text));
        new ChoiceDialog(this)
                .setItems(itemList.toArray(new String[0]))
                .setOnItemClickListener(this)
                .create()
                .show();
    }

    /**
     * Driven by the adapter's count rather than the attachments list.
     */
    private void updateEmptyTip() {
        emptyTipView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    private void bindAttachments(List<Attachment> attachments) {
        adapter.setAttachments(attachments);
    }
}
