/*
 * Shows a picture field of a form. The image comes either from Base64 picture_data in the JSON
 * model or from setImage, with a placeholder when there is none. A click is handed to the
 * PictureDelegate given to setDelegate. validate and isFilled accept either an in-memory bitmap or
 * stored picture data. The static helpers save a bitmap as a JPEG file and decode Base64 image
 * text.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.AppContext;
import com.obmenia.template.LayoutIds;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.utils.BitmapUtil;
import com.json.JSONException;

import json.JsonData;

import java.io.File;

public class PictureView extends BaseAttachmentView {
    /**
     * Shared with saveBitmap, whose file names always end in .jpg to match.
     */
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private Bitmap bitmap;

    private ImageView imageView;
    private TextView placeholderView;

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.pictureView, this, true);
        bindViews();
        imageView = findViewById(ViewIds.pictureImage);
        placeholderView = findViewById(ViewIds.picturePlaceholder);
    }

    @NonNull
    public static String saveBitmap(Bitmap bitmap) throws Exception {
        // Names the file after the current time in milliseconds, inside a pictures folder of the
        // app's files directory. It writes JPEG at quality 75 and returns the absolute path for
        // the caller to keep.
        File imageFile = new File(new File(AppContext.getApplication().getFilesDir(), "/pictures"), (System.currentTimeMillis()) + ".jpg");
        BitmapUtil.saveToFile(bitmap, imageFile, compressFormat, 75);
        return imageFile.getAbsolutePath();
    }

    @Override
    public boolean validate() {
        // Fields that need no validation always pass; otherwise isFilled decides.
        boolean result = !needsValidation() || isFilled();
        if (result) {
            imageView.setBackgroundResource(getValidFieldBackgroundResource());
        } else {
            imageView.setBackgroundResource(getInvalidFieldBackgroundResource());
        }
        setErrorTip(getErrorMessage(result));
        return result;
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        try {
            // Records when the image was set, in whole seconds since the epoch. picture_data is
            // not written here, so the bitmap field carries the new image.
            getJSONObject().putLong("timestamp", System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null bitmap brings the placeholder back, which lets callers clear the picture.
        placeholderView.setVisibility(bitmap == null ? View.VISIBLE : View.INVISIBLE);
        validateAndNotify();
    }

    @Override
    public void setJSONObject(JsonData model) {
        super.setJSONObject(model);
        try {
            String encodedBitmap = getJSONObject().getString("picture_data");

            if (TextUtils.isEmpty(encodedBitmap)) {
                // An empty 480 by 480 ARGB_8888 bitmap, fully transparent, is shown in place of a
                // picture.
                Bitmap emptyBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
                imageView.setImageBitmap(emptyBitmap);
                placeholderView.setVisibility(View.VISIBLE);
            } else {
                bitmap = decodeBitmap(encodedBitmap);
                imageView.setImageBitmap(bitmap);
                placeholderView.setVisibility(View.INVISIBLE);
            }
            View.OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delegate2 is used without a null check, so setDelegate must be called before
                    // an editable view can be clicked.
                    delegate2.onPictureClick();
                }
            };
            if (!readOnly) {
                setOnClickListener(onClickListener);
            } else {
                placeholderView.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    private String getErrorMessage(boolean result) {
        return null;
    }

    public static Bitmap decodeBitmap(String encodedBitmap) {
        // Flag 0 is Base64.DEFAULT. BitmapFactory returns null when the bytes do not decode as an
        // image.
        byte[] decodedBytes = Base64.decode(encodedBitmap, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    @Override
    public boolean isFilled() {
        // A bitmap given to setImage counts as filled even before any picture_data is stored.
        return bitmap != null || !TextUtils.isEmpty(getJSONObject().optString("picture_data"));
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public interface PictureDelegate {
        void onPictureClick();
    }

    private @Nullable PictureDelegate delegate2;

    public String getTitle() {
        return titleView.getText().toString();
    }

    @Override
    protected String getTitleKeyName() {
        return "title";
    }

    public void setDelegate(PictureDelegate delegate) {
        this.delegate2 = delegate;
    }
}
