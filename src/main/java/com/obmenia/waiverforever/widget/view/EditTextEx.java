/*
 * Edit text that swaps its start drawable based on focus and content, and draws a tap-to-clear
 * icon at its right edge. The constructor reads the normalIcon and activeIcon attributes. It then
 * installs wrapping focus and text listeners, so the internal handlers run before any listener a
 * caller supplies. onDraw paints the clear icon and onTouchEvent consumes taps on it. The hit
 * test, the icon size and the visibility check all use the same geometry, so what is drawn and
 * what is tappable match.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import res.ResourceIds;
import res.StyleableAttrs;

public class EditTextEx extends EditText {

    private TextWatcher textWatcher;
    private OnFocusChangeListener focusChangeListener;
    /**
     * Slots 1 to 3 are reused unchanged whenever the start drawable is swapped. Slot 0 is the
     * fallback start drawable.
     */
    private Drawable[] compoundDrawables;
    /**
     * Maps each caller's watcher to the wrapper that was actually registered, so removal can find
     * that wrapper.
     */
    private final Map<TextWatcher, TextWatcher> wrappedWatchers = new HashMap<>();

    private Drawable clearIcon;
    private Drawable defaultIcon;
    private Drawable activeIcon;


    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
        initListeners();
    }

    private void drawClearIcon(Canvas canvas) {
        if (!isClearIconVisible()) {
            return;
        }
        int iconHeight = getClearIconHeight();
        if (iconHeight == 0) {
            return;
        }

        // Bounds are reset only when the size differs, for example after the view's height
        // changes.
        if (clearIcon.getBounds().height() != iconHeight) {
            clearIcon.setBounds(0, 0, iconHeight, iconHeight);
        }

        // In a view 400 px wide and 100 px tall, the icon is 50 px square and sits at x = 400 - 50
        // - 12 = 338 and y = 25.
        int moveX = this.getWidth() - iconHeight - iconHeight/4;
        int moveY = (getHeight() - iconHeight) / 2;
        canvas.save();
        canvas.translate(moveX, moveY);
        clearIcon.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // View.draw has already shifted the canvas by the text scroll. Translating back by scrollX
        // keeps the icon pinned to the visible right edge.
        canvas.translate(getScrollX(), 0);

        drawClearIcon(canvas);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        // Read before any listener exists, so these are the drawables set in XML.
        compoundDrawables = getCompoundDrawables();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.EditTextEx);
        int normalIconId = typedArray.getResourceId(StyleableAttrs.EditTextEx_normalIcon, 0);
        if (normalIconId != 0) {
            defaultIcon = getResources().getDrawable(normalIconId);
            // Bounds must be set here, because setCompoundDrawables uses each drawable's existing
            // bounds rather than its intrinsic size.
            defaultIcon.setBounds(
                    0, 0,
                    defaultIcon.getIntrinsicWidth(),
                    defaultIcon.getIntrinsicHeight()
            );
        }

        int activeIconId = typedArray.getResourceId(StyleableAttrs.EditTextEx_activeIcon, 0);
        if (activeIconId != 0) {
            activeIcon = getResources().getDrawable(activeIconId);
            activeIcon.setBounds(
                    0, 0,
                    activeIcon.getIntrinsicWidth(),
                    activeIcon.getIntrinsicHeight()
            );
        }

        clearIcon = getResources().getDrawable(ResourceIds.clearIcon);
        // The right padding is fixed at 10 px, replacing any value from XML.
        setPadding(getPaddingLeft(), getPaddingTop(), 10, getPaddingBottom());
        typedArray.recycle();
    }

    private void initListeners() {

        focusChangeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 根据是否获取焦点以及文字内容展示对应drawableStart
                setCompoundDrawables(
                        chooseStartDrawable(),
                        compoundDrawables[1], compoundDrawables[2],
                        compoundDrawables[3]);
            }
        };
        // Passing null still goes through the override below, which installs the wrapper that runs
        // focusChangeListener on every focus change.
        setOnFocusChangeListener(null);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int lengthAfter) {
                // 根据是否获取焦点以及文字内容展示对应drawableStart
                setCompoundDrawables(
                        chooseStartDrawable(),
                        compoundDrawables[1], compoundDrawables[2],
                        compoundDrawables[3]);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Likewise, null installs a wrapper that runs only the internal textWatcher.
        addTextChangedListener(null);
    }

    private boolean isTouchingClearIcon(float x, float y) {
        // Uses the same position as drawClearIcon, plus a 10 px tolerance on each side. For the
        // 400 by 100 example, a touch counts when x is between 328 and 398 and y is between 15 and
        // 85, exclusive.
        int minX = getWidth() - getClearIconHeight() - getClearIconHeight() / 4;
        int minY = (getHeight() - getClearIconHeight()) / 2;
        int delta = 10;
        if (x > minX - delta
                && x < minX + getClearIconHeight() + delta
                && y > minY - delta
                && y < minY + getClearIconHeight() + delta) {
            return true;
        }
        return false;
    }

    private int getClearIconHeight() {
        // The icon is a square half the view height. A view of height 0 gives 0, and then nothing
        // is drawn.
        return getHeight() / 2;
    }

    private boolean isClearIconVisible() {
        // The icon shows only while the view is enabled, focused and not empty, and only when the
        // text plus 2.5 icon sizes fits the width. With a width of 400 and a 50 px icon, the text
        // must measure under 275 px.
        return isEnabled()
                && isFocused()
                && getText().length() > 0
                && getPaint().measureText(getText().toString()) + getClearIconHeight() * 2.5F < getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClearIconVisible()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                if (isTouchingClearIcon(event.getX(), event.getY())) {
                    // Dims the icon and consumes the down event, so the normal cursor handling
                    // does not start for this press.
                    clearIcon.setAlpha(100);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Alpha is restored on both up and cancel, so a cancelled press does not leave the
                // icon dimmed.
                clearIcon.setAlpha(255);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isTouchingClearIcon(event.getX(), event.getY())) {
                        // Clearing the text fires the text watchers, which also reset the start
                        // drawable.
                        setText(null);
                        return true;
                    }
                }
                break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Empty and focused gives defaultIcon, if set. Non-empty gives activeIcon, or else
     * defaultIcon, when either is set. Every other case falls back to the start drawable from XML.
     */
    private Drawable chooseStartDrawable(){
        if (TextUtils.isEmpty(getText())) {
            // 输入框内容为空
            if (isFocused()) {
                // 有焦点，显示聚焦状态
                if (defaultIcon != null) {
                    return defaultIcon;
                }
            }
        } else if (activeIcon != null) {
            // 输入框内容不为空
            return activeIcon;
        } else if (defaultIcon != null) {
            return defaultIcon;
        }
        return compoundDrawables[0];
    }

    @Override
    public void setOnFocusChangeListener(@Nullable OnFocusChangeListener l) {
        // The caller's listener is wrapped rather than installed directly, so the internal handler
        // always runs first. A later call replaces the earlier caller's listener but keeps the
        // internal one.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusChangeListener.onFocusChange(v, hasFocus);
                if (l != null) {
                    l.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    @Override
    public void addTextChangedListener(@Nullable TextWatcher watcher) {
        TextWatcher wrapper = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textWatcher.beforeTextChanged(s, start, count, after);
                if (watcher != null) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textWatcher.onTextChanged(s, start, before, count);
                if (watcher != null) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                textWatcher.afterTextChanged(s);
                if (watcher != null) {
                    watcher.afterTextChanged(s);
                }
            }
        };
        if (watcher != null) {
            // A null watcher gets no map entry, so the wrapper made for it cannot be removed
            // through this class.
            wrappedWatchers.put(watcher, wrapper);
        }
        super.addTextChangedListener(wrapper);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        TextWatcher wrapper = wrappedWatchers.remove(watcher);
        // Falls back to the watcher itself when this class never wrapped it.
        super.removeTextChangedListener(wrapper != null ? wrapper : watcher);
    }
}
