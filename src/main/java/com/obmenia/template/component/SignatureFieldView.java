/*
 * Holds a signature field of a form whose value is a Base64 PNG stored under signature_data in the
 * JSON model. A signature comes either from a pad dialog opened by clicking the view, which goes
 * through setSignature, or from typing into an input whose text is echoed in a script typeface.
 * Drawn and typed signatures replace each other: typing clears the drawn bitmap, and setSignature
 * clears the typed text. Typed text only becomes signature_data when validate renders it, so
 * isFilled reflects whatever validate or setSignature last stored.
 */
package com.obmenia.template.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.KeyboardUtils;
import com.obmenia.template.component.signature.SignaturePadDialogView;
import com.obmenia.template.LayoutIds;
import com.obmenia.template.StringIds;
import com.obmenia.template.ViewIds;
import com.obmenia.template.utils.TemplateFieldValidateUtil;
import com.obmenia.waiverforever.utils.BitmapUtil;
import com.obmenia.waiverforever.utils.TypefaceCache;
import com.json.JSONException;

import java.util.Arrays;
import java.util.List;

import json.JsonData;

public class SignatureFieldView extends BaseView {
    /**
     * Null means typed text is still waiting to be rendered, and a 1 by 1 bitmap marks an empty
     * signature. Anything else is the 600 by 300 stored image.
     */
    private Bitmap signatureBitmap;
    private TextView typedSignature;
    private ImageView signatureImage;
    private TextView placeholderView;
    private View padView;
    private EditText typeInput;

    public SignatureFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.signatureFieldView, this, true);
        bindViews();
        signatureImage = findViewById(ViewIds.signatureImage);
        placeholderView = findViewById(ViewIds.signaturePlaceholder);
        typedSignature = findViewById(ViewIds.typedSignatureText);
        typeInput = findViewById(ViewIds.typeSignatureInput);
        padView = findViewById(ViewIds.signatureEditIndicator);
        typedSignature.setTypeface(TypefaceCache.loadTypeface("learning_curve_bold_ot_tt.ttf", context));
        typeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit discards the drawn image and resets signatureBitmap to null, so the
                // next validate renders the typed text instead.
                placeholderView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.VISIBLE : View.GONE);
                signatureBitmap = null;
                signatureImage.setImageBitmap(null);
                typedSignature.setText(s.toString());
            }
        });
        typeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // Done, or any key-up event, closes the keyboard and consumes the action.
                if (i == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                    KeyboardUtils.hideKeyboard(getContext(), typeInput.getWindowToken());
                    return true;
                }
                return false;
            }
        });
    }


    private static Bitmap decodeBitmap(String encodedBitmap) {
        byte[] decodedBytes = Base64.decode(encodedBitmap, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    private void setSignature(@Nullable Bitmap bitmap) {
        // This must come first, because the text watcher it fires nulls signatureBitmap and resets
        // the placeholder. Assigning the bitmap afterwards keeps this call's result.
        typeInput.setText(null);
        if (bitmap == null) {
            placeholderView.setVisibility(View.VISIBLE);

            try {
                getJSONObject().put("signature_data", "");
                // The 1 by 1 marker stops validate from rendering the now empty typed text again.
                signatureBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                signatureImage.setImageBitmap(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            placeholderView.setVisibility(View.INVISIBLE);

            // Every stored signature is scaled to 600 by 300 whatever its aspect ratio. For
            // example, a 1200 by 400 pad image shrinks to half its width and three quarters of its
            // height.
            signatureBitmap = Bitmap.createScaledBitmap(bitmap, 600, 300, true);
            try {
                getJSONObject().put("signature_data", encodeBitmap(signatureBitmap));
                signatureImage.setImageBitmap(signatureBitmap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        validateAndNotify();
    }

    @Override
    protected void applyDefaults(@NonNull JsonData field) throws JSONException {
        // An absent key defaults to an empty string, which setJSONObject and isFilled both read as
        // no signature.
        if (!field.has("signature_data")) {
            field.put("signature_data", "");
        }
    }

    @Override
    public boolean validate() {
        // A typed signature is rendered to a bitmap; a 1x1 bitmap marks an empty signature
        if (signatureBitmap == null) {
            if (TextUtils.isEmpty(typedSignature.getText())) {
                signatureBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            } else {
                // Draws the typed text view at its current on-screen size, then scales the result
                // to the same 600 by 300 as drawn signatures.
                Bitmap bitmap = Bitmap.createBitmap(typedSignature.getWidth(), typedSignature.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                typedSignature.draw(canvas);
                signatureBitmap = Bitmap.createScaledBitmap(bitmap, 600, 300, true);
            }
            try {
                // Width 1 only occurs for the empty marker, so it is stored as an empty string
                // rather than an encoded image.
                getJSONObject().put("signature_data", signatureBitmap.getWidth() == 1 ? "" : encodeBitmap(signatureBitmap));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TemplateFieldValidateUtil.Result result = validateField();
        if (result.isValidate()) {
            signatureImage.setBackgroundResource(getValidFieldBackgroundResource());
        } else {
            signatureImage.setBackgroundResource(getInvalidFieldBackgroundResource());
        }
        setErrorTip(result.getMessage());
        return result.isValidate();
    }


    @Override
    public void setJSONObject(JsonData WaiverField) {
        super.setJSONObject(WaiverField);
        typedSignature.setText(null);

        try {
            String encodedBitmap = getJSONObject().getString("signature_data");
            // Only an exact empty string counts as no signature; any other value is decoded.
            if ("".equals(encodedBitmap)) {
                signatureImage.setImageBitmap(null);
                signatureImage.setTag(null);
                placeholderView.setVisibility(View.VISIBLE);
            } else {
                signatureBitmap = decodeBitmap(encodedBitmap);
                signatureImage.setImageBitmap(signatureBitmap);
                placeholderView.setVisibility(View.INVISIBLE);
            }
            // type_to_sign decides whether the typing input is offered. The pad's own input
            // follows it through setInputEnable below.
            typeInput.setVisibility(getJSONObject().getBoolean("type_to_sign") ? View.VISIBLE : View.GONE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View contentView = LayoutInflater.from(SignatureFieldView.this.getContext()).inflate(LayoutIds.signaturePadDialog, null);
                    SignaturePadDialogView signaturePadDialogView = (SignaturePadDialogView) contentView.findViewById(ViewIds.signaturePad);
                    signaturePadDialogView.setInputEnable(typeInput.getVisibility() == View.VISIBLE);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity) SignatureFieldView.this.getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                    DialogBuilder dialogBuilder = new DialogBuilder(SignatureFieldView.this.getContext());
                    dialogBuilder.setTitle(titleView.getText());
                    dialogBuilder.setContentView(contentView);
                    // Confirm takes whatever the pad currently holds; a null bitmap clears the
                    // stored signature.
                    dialogBuilder.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            setSignature(signaturePadDialogView.getSignatureBitmap());
                        }
                    });
                    // Saving from within the pad closes the dialog and stores the bitmap the same
                    // way the confirm button does.
                    signaturePadDialogView.setDelegate(new SignaturePadDialogView.DialogCallback() {
                        @Override
                        public void onSaved(@Nullable Bitmap bitmap) {
                            dialogBuilder.dismiss();
                            setSignature(bitmap);
                        }
                    });
                    dialogBuilder.setCanceledOnTouchOutside(false);
                    dialogBuilder.show();
                }
            };
            // Read-only fields hide the placeholder, the edit indicator and the typing input, and
            // get no click listener.
            if (readOnly) {
                placeholderView.setVisibility(View.INVISIBLE);
                padView.setVisibility(View.GONE);
                typeInput.setVisibility(View.GONE);
            } else {
                setOnClickListener(onClickListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String encodeBitmap(Bitmap bitmap) {
        // PNG is lossless, so quality 100 changes nothing. Flag 0 is Base64.DEFAULT, matching
        // decodeBitmap.
        return Base64.encodeToString(BitmapUtil.compress(bitmap, Bitmap.CompressFormat.PNG, 100), 0);
    }

    @Override
    public boolean isFilled() {
        // Reads only the stored data, so typed text counts only after validate has encoded it.
        return !TextUtils.isEmpty((getJSONObject().optString("signature_data")));
    }

    @Override
    @NonNull
    protected List<String> getKeys() {
        return Arrays.asList("signature_data");
    }
}
