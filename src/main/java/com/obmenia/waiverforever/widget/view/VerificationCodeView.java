/*
 * Builds a row of single-character boxes, six by default, that act as one code-entry field. Typing
 * a character moves focus to the first empty box. When every box is filled, focusFirstEmpty
 * reports the joined text to the OnCodeFinishListener. Delete clears the last filled box, at most
 * one box per 100 ms. Focus handling always redirects to the first empty box, so entry proceeds
 * left to right. Spacing between boxes is recomputed from the view's width whenever the width
 * changes.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obmenia.waiverforever.R;

import app.ui.DensityUtils;

public class VerificationCodeView extends LinearLayout implements TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {
    private Context context;
    private int codeLength;
    private VCInputType inputType;
    private int boxWidth;
    private float textSize;
    private int textColor;
    private int boxBackground;
    private int cursorBackground;
    private int focusIndex;
    private OnCodeFinishListener codeFinishListener;
    private long lastDeleteTime = 0;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.codeLength = 6;
        // Resolves to NUMBER; looking it up by its own ordinal yields the same constant.
        this.inputType = VCInputType.values()[VCInputType.NUMBER.ordinal()];
        this.boxWidth = DensityUtils.dpToPx(context, 40.0F);
        this.textColor = 0xFF313D6D;
        this.textSize = 18;
        // The normal box background, also used by afterTextChanged to restore boxes after setError
        // once any box holds text.
        this.boxBackground = R.drawable.bg_edittext_verification_code;
        this.cursorBackground = R.drawable.et_cursor_primary;

        initChildViews();
    }

    /**
     * Clears the last non-empty box and focuses it. onKey calls this on key-down only. The 100 ms
     * gap keeps one press from clearing two boxes.
     */
    private void handleDelete(){
        long now = System.currentTimeMillis();
        for(int i=codeLength-1; i>=0; i--){
            EditText child = (EditText) getChildAt(i);
            if (child.getText().length() >= 1  &&  now - this.lastDeleteTime > 100){
                child.setText("");
                child.setCursorVisible(true);
                child.requestFocus();
                this.lastDeleteTime = now;
                return;
            }
        }
    }

    /**
     * Gives focus and a visible cursor to the leftmost empty box and records its index, hiding the
     * cursor in each filled box before it. With 6 boxes and 3 filled, box 3 gets focus. With no
     * empty box and a filled last box, the full code is reported, so completion fires from here.
     */
    private void focusFirstEmpty() {
        int count = getChildCount();
        for(int i=0; i < count; i++){
            EditText child = (EditText) getChildAt(i);
            if (child.getText().length() < 1 ) {
                child.setCursorVisible(true);
                child.requestFocus();
                this.focusIndex = i;
                return;
            }

            child.setCursorVisible(false);
        }

        EditText last = (EditText) getChildAt(getChildCount() - 1);
        if (last.getText().length() > 0) notifyCodeComplete();
    }

    private void setupEditText(EditText editText, int id) {
        editText.setGravity(Gravity.CENTER);
        editText.setId(id);
        editText.setCursorVisible(true);
        // The length filter keeps each box to one character; extra input is dropped rather than
        // carried to the next box.
        editText.setMaxEms(1);
        editText.setTextColor(this.textColor);
        editText.setTextSize(textSize);
        editText.setMaxLines(1);
        editText.setBackgroundResource(this.boxBackground);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(1);
        editText.setFilters(filters);
        // NUMBER, and any type not named in a case, gets the numeric input class.
        switch (inputType) {
            case NUMBERPASSWORD:
                editText.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case TEXT:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case TEXTPASSWORD:
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        editText.setPadding(0, 0, 0, 0);
        editText.setOnKeyListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        editText.setOnKeyListener(this);
    }

    private void initChildViews() {
        for (int i = 0; i < codeLength; i++) {
            LayoutParams params = new LayoutParams(boxWidth, boxWidth);

            // Inflating with a null parent means no layout params come from the layout file; the
            // params built above are passed to addView instead.
            EditText editText = (EditText) LayoutInflater.from(context).inflate(R.layout.auth_code_edit_view, null);
            setupEditText(editText, i);
            addView(editText, params);
        }

        // Before layout the width reads 0, so this first spacing is provisional; onSizeChanged
        // recomputes it once the real width is known.
        updateSpacing();
    }

    private void updateSpacing() {
        int space = getWidth();
        int spacing;
        if (codeLength == 1) {
            spacing = 0;
        } else {
            // Spreads the leftover width evenly over the gaps: a 360-pixel view with six 40-pixel
            // boxes gives (360 - 240) / 5 = 24 pixels between boxes. The first box gets no left
            // margin, so the row starts at the left edge.
            spacing = (space - boxWidth * codeLength) / (codeLength - 1);
        }
        for (int i = 0; i < codeLength; i++) {
            LayoutParams params = (LayoutParams) getChildAt(i)
                    .getLayoutParams();
            if (i != 0)
                params.leftMargin = spacing;
            getChildAt(i).setLayoutParams(params);
        }
    }

    private void notifyCodeComplete() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            stringBuilder.append(((EditText) getChildAt(i)).getText());
        }
        if (codeFinishListener != null)
            codeFinishListener.onCodeComplete(stringBuilder.toString());
    }

    @Override
    public void afterTextChanged(Editable es) {
        // Only text being present advances focus; clearing a box, as handleDelete and clearCode
        // do, leaves focus where those methods put it.
        if (es.length() != 0) {
            focusFirstEmpty();
        }

        boolean anyInputted = false;
        for (int i = 0; i < getChildCount(); i++) {
            EditText child = (EditText) getChildAt(i);
            anyInputted |= child.length() > 0;
        }

        // Once any box has text, every box goes back to the normal background, which removes the
        // error look set by setError.
        if (anyInputted) {
            for(int i = 0; i < getChildCount(); i++) {
                EditText child = (EditText) getChildAt(i);
                child.setBackgroundResource(this.boxBackground);
            }
        }
    }

    public void clearCode() {
        for(int i=0; i<codeLength; i++){
            EditText child = (EditText) getChildAt(i);
            child.setText("");
        }

        // After clearing, every box is empty, so focus returns to the first box and no completion
        // is reported.
        focusFirstEmpty();
    }

    public String getInputCode() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            stringBuilder.append(((EditText) getChildAt(i)).getText());
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Spacing depends only on width, so changes in height alone skip the update.
        if (w != oldw) updateSpacing();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int count = getChildCount();
        for (int i=0; i<count; ++i){
            View v = getChildAt(i);
            v.setEnabled(enabled);
        }
    }

    public void setError(boolean hasError) {
        int bg = hasError ? R.drawable.bg_edittext_verification_code_error : R.drawable.bg_edittext_verification_code;
        for(int i=0; i<getChildCount(); ++i){
            EditText v = (EditText) getChildAt(i);
            v.setBackgroundResource(bg);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public OnCodeFinishListener getOnCodeFinishListener() {
        return codeFinishListener;
    }

    /**
     * Any box gaining focus passes it on to the first empty box. When every box is full, this
     * reports the code again instead.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
            focusFirstEmpty();
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down of delete is handled; returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN)
            handleDelete();

        return false;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void setOnCodeFinishListener(OnCodeFinishListener onCodeFinishListener) {
        this.codeFinishListener = onCodeFinishListener;
    }

    public enum VCInputType {
        NUMBER, NUMBERPASSWORD, TEXT, TEXTPASSWORD;

        private VCInputType() {
        }
    }

    public interface OnCodeFinishListener {
        public void onCodeComplete(String code);
    }
}
