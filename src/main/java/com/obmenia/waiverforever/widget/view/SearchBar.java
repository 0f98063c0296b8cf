/*
 * Wraps an inflated search field and a cancel label, and reports typing, search submission and
 * cancel to an optional SearchDelegate. The field's gravity tracks its state: left-aligned while
 * focused or holding text, centered after reset. Entering text shows the cancel label. reset hides
 * it, empties the field and drops focus, and it runs both on a cancel click and when the field
 * loses focus while empty. Every delegate call is skipped while no delegate is set.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;

import app.ui.KeyboardUtils;

public class SearchBar extends FrameLayout {

    private EditText etSearchKeyword;
    private TextView tvCancel;

    private SearchDelegate delegate;

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before initView, because initView looks up both children by id in
        // the inflated layout.
        inflate(context, R.layout.view_search_bar, this);
        initView();
    }

    private void initView() {
        etSearchKeyword = (EditText) findViewById(R.id.et_search_keyword);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        etSearchKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The length check keeps a field that lost focus but still holds text left-aligned
                // instead of recentering it.
                if (hasFocus || etSearchKeyword.getText().length() > 0) {
                    etSearchKeyword.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else if (etSearchKeyword.getText().length() == 0) {
                    reset();
                }
            }
        });

        etSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only non-empty text shows the cancel label. Deleting text back to empty does not
                // hide it; that is left to reset.
                if (editable.length() > 0) {
                    tvCancel.setVisibility(VISIBLE);
                    etSearchKeyword.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }

                // Fires for every edit, including the clear done by reset, so the delegate then
                // receives an empty string.
                if (delegate != null) delegate.onTextChange(editable.toString());
            }
        });

        etSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action, or any key event delivered in its up
                // phase. Either one is consumed by returning true, even when no delegate is set.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
                    if (SearchBar.this.delegate != null) {
                        // Clearing focus runs the focus listener first, so an empty query also
                        // resets the bar before onSearch receives an empty string.
                        SearchBar.this.etSearchKeyword.clearFocus();

                        KeyboardUtils.hideKeyboard(getContext(), SearchBar.this.etSearchKeyword.getWindowToken());

                        SearchBar.this.delegate.onSearch(SearchBar.this.etSearchKeyword.getText().toString());
                    }

                    return true;
                }

                return false;
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                if (delegate != null) delegate.onCancel();
            }
        });
    }

    /**
     * The text is only cleared when non-empty, so calling reset on an already empty bar sends no
     * extra onTextChange to the delegate.
     */
    public void reset() {
        tvCancel.setVisibility(GONE);
        if (etSearchKeyword.getText().length() > 0) {
            etSearchKeyword.setText(null);
        }

        etSearchKeyword.clearFocus();

        etSearchKeyword.setGravity(Gravity.CENTER);
    }

    @NonNull
    public EditText getEtSearchKeyword() {
        return etSearchKeyword;
    }

    public String getKeyword() {
        return etSearchKeyword.getText().toString();
    }

    public void setDelegate(@Nullable SearchDelegate delegate) {
        this.delegate = delegate;
    }

    public interface SearchDelegate {
        void onCancel();

        void onSearch(@Nullable String keyword);

        void onTextChange(@Nullable String keyword);
    }
}
