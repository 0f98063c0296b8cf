/*
 * Lets the user choose a picture, give it a title and attach it to one waiver, then returns
 * RESULT_OK to the caller. With a signedDocKey extra, the picture is compressed and uploaded
 * directly. Otherwise the waiver is loaded from the local database by row id, and the picture is
 * saved as an unsynced local record before UploadManager is started. Picture results come back
 * through onActivityResult into the picture taker, whose callback updates the preview and
 * selectedBitmap; the upload button then reads selectedBitmap.
 */
package com.obmenia.waiverforever.recentlysigned;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.obmenia.template.component.PictureView;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.app.BaseFragmentActivity;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.image.WaiverPictureTaker;
import com.obmenia.waiverforever.utils.BitmapUtil;

import app.account.PictureSync;
import app.api.WaiverApi;
import app.log.LogUtil;
import app.network.BaseCallback;
import app.network.TokenStore;
import app.ui.ToastUtils;
import app.upload.UploadManager;

import database.DocDatabase;

import json.JsonData;

import retrofit2.Call;

public class UploadPictureActivity extends BaseFragmentActivity {
    private ImageView previewView;
    private EditText titleInput;
    /**
     * The latest chosen picture. It is null until one is picked, which keeps the upload button
     * inert.
     */
    private Bitmap selectedBitmap;
    private View progressContainer;

    private String signedDocKey = null;
    private ResultDoc resultDoc = null;

    /**
     * Created with this activity at field time; onActivityResult forwards every result to it.
     */
    private final WaiverPictureTaker pictureTaker = new WaiverPictureTaker(this) {
        @Override
        public void onPictureReady(@NonNull Bitmap bitmap) {
            previewView.setImageBitmap(bitmap);
            // The previous bitmap is recycled only after the preview shows the new one, so the
            // preview is not left showing a recycled bitmap.
            if (selectedBitmap != null) {
                selectedBitmap.recycle();
            }
            selectedBitmap = bitmap;
        }
    };

    private void initNavigationBar() {
        setTitle(R.string.attach_picture);
        previewView = findViewById(R.id.iv_picture);
        titleInput = findViewById(R.id.et_title);
        progressContainer = findViewById(R.id.ll_progress_container);

        View pictureContainer = findViewById(R.id.fl_picture_container);
        pictureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPicture();
            }
        });
        View confirmBtn = findViewById(R.id.btn_upload);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBitmap == null) return;
                submitPicture(selectedBitmap);
            }
        });
    }

    /**
     * signedDocKey wins when non-empty, and resultDoc then stays null. Otherwise the row id is
     * read with -1 as the default, and resultDoc may still be null if no row matches.
     */
    private void readIntentExtras() {
        signedDocKey = getIntent().getStringExtra("signedDocKey");
        if (!TextUtils.isEmpty(signedDocKey)) {
            return;
        }
        long resultDocRowid = getIntent().getLongExtra("resultDocRowid", -1L);
        resultDoc = DocDatabase.getInstance().getResultDoc(resultDocRowid);
    }

    public static void startByResultDocRowid(Activity activity, long resultDocRowid, int requestCode) {
        Intent intent = new Intent(activity, UploadPictureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("resultDocRowid", resultDocRowid);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startBySignedDocKey(Activity activity, String signedDocKey, int requestCode) {
        Intent intent = new Intent(activity, UploadPictureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("signedDocKey", signedDocKey);
        activity.startActivityForResult(intent, requestCode);
    }

    private void submitPicture(Bitmap bitmap) {
        String title = titleInput.getText().toString();

        // An empty title blocks submission: focus moves to the title field and the keyboard is
        // requested with flag 1, InputMethodManager.SHOW_IMPLICIT.
        if (title.length() == 0) {
            titleInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(titleInput, 1);
            return;
        }

        if (resultDoc != null) {
            try {
                JsonData pictureSyncModel = new JsonData();
                pictureSyncModel.put("title",
                        titleInput.getText());
                // Timestamp in seconds, the same unit the direct upload below uses.
                // AttachmentsActivity pairs local and server pictures by equal timestamp.
                pictureSyncModel.putLong("timestamp",
                        System.currentTimeMillis() / 1000);
                // The bitmap is written through PictureView, and the returned value is kept as the
                // local path.
                pictureSyncModel.put("localPath",
                        PictureView.saveBitmap(bitmap));

                PictureSync pictureSync = new PictureSync(pictureSyncModel, getApplicationContext(), String.valueOf(resultDoc.getSignedAppVersion()));
                pictureSync.setTemplateId((String) resultDoc.getExtras().get("template_id"));
                // Records the origin as console in the picture's extras.
                pictureSync.getExtras().put("from", "console");
                pictureSync.setResultDocRowId(resultDoc.getRowid());
                pictureSync.setSynced(false);
                // Stored as unsynced with the doc's row id, and the doc's picture count is raised
                // by one before the upload is started.
                pictureSync.saveToDatabase();
                resultDoc.setPictureCount(resultDoc.getPictureCount() + 1);
                resultDoc.save();

                UploadManager.getInstance().startUpload("attachPicture");

                // Reached only if every step above succeeded; the caller then reloads its list.
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                LogUtil.errorWithCause("UploadPictureActivity", "[upload] error", e);
            }
            return;
        }
        // With neither a local doc nor a key, nothing happens.
        if (TextUtils.isEmpty(signedDocKey)) return;
        uploadPictureRemote(bitmap, titleInput.getText().toString(), System.currentTimeMillis() / 1000, signedDocKey);
    }

    /**
     * Compresses at quality 75 in PictureView's format. A missing token or failed compression
     * returns silently, with no progress or message.
     */
    private void uploadPictureRemote(Bitmap selectedBitmap, String title, long timestamp, String syncedKey) {
        byte[] pictureBytes = BitmapUtil.compress(selectedBitmap,
                PictureView.compressFormat,
                75);
        if (TextUtils.isEmpty(TokenStore.getToken())
                || pictureBytes == null) {
            return;
        }
        // The progress view is shown here and hidden again in onFinished.
        progressContainer.setVisibility(View.VISIBLE);
        WaiverApi.uploadPicture(syncedKey, title, timestamp, pictureBytes, new BaseCallback<EmptyResponse>() {
            @Override
            public void onFinished() {
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Call<EmptyResponse> call, @NonNull EmptyResponse data) {
                ToastUtils.showShort(R.string.upload_picture_success);
                // AttachmentsActivity reloads on RESULT_OK for its request code 1000.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Call<EmptyResponse> call, @NonNull ErrorInfo info) {
                // On failure the screen stays open so the user can retry.
                ToastUtils.showShort(R.string.toast_upload_picture_failed);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureTaker.onPictureActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_picture_activity);
        readIntentExtras();
        initNavigationBar();
    }

    private void pickPicture() {
        pictureTaker.takePicture(true);
    }
}
