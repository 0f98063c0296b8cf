/*
 * Wraps an Android Dialog that is styled, inflated and sized once in the constructor. Subclasses
 * choose the layout and width through three overridable hooks. Callers then chain setters that
 * find views inside that single dialog by id, and finally call show. The same Dialog instance is
 * kept for the object's whole life.
 */
package com.obmenia.template.component;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obmenia.template.LayoutIds;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.extension.ViewExKt;
import com.obmenia.waiverforever.utils.DeviceUtil;

/**
 * > 通用对话框构建器
 * >
 *
 * <pre>
 *     1. 设置点击外部是否可取消（通过 setCancelableOnTouchOutside(boolean)）。
 *     2. 动态更新对话框标题（通过 setTitle(CharSequence)）。
 *     3. 将自定义内容（View）传递给对话框实例（通过 setContent(View)）。
 * </pre>
 */
public class BaseDialog {

    protected Context context;
    protected View contentView;
    private Dialog dialog;

    public BaseDialog(Context context) {
        this.context = context;
        // This runs inside the constructor, so overrides of getLayoutRes, getFixedWidth and
        // getWidthRatio execute before any subclass field initializers and must not depend on
        // them.
        setupDialog();
    }

    private void setupDialog() {
        dialog = new Dialog(context, R.style.dialogStyle);
        // Resize mode shrinks the window when the soft keyboard opens, so input fields in the
        // content stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        contentView = LayoutInflater.from(context).inflate(getLayoutRes(), null);

        int fixedWidth = getFixedWidth();
        // A positive fixed width wins. Otherwise the smallest screen side is scaled by the ratio
        // and rounded, e.g. 1080 px × 0.90 = 972 px.
        int width = fixedWidth > 0 ? fixedWidth : Math.round(DeviceUtil.getSmallestScreenSizePx(context) * getWidthRatio());

        dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The close control is optional in the layout. When present, it calls Dialog.dismiss
        // directly rather than going through dismiss().
        View closeView = dialog.findViewById(ViewIds.close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    protected int getLayoutRes() {
        return LayoutIds.baseDialog;
    }

    /**
     * 获取固定宽度（像素）。
     *
     * @return 固定宽度值。（单位：像素）
     */
    protected int getFixedWidth() {
        return 0;
    }

    /**
     * 获取宽度占屏幕最小边的比例。
     *
     * @return 屏幕最小边宽度比例（范围0~1）。
     */
    protected float getWidthRatio() {
        // 默认设置宽度为屏幕宽度的90%
        return 0.90f;
    }

    /**
     * 设置点击外部是否可取消。
     *
     * @param canceledOnTouchOutside 点击外部是否可取消。
     */
    public BaseDialog setCancelableOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public BaseDialog setTitle(CharSequence titleValue) {
        TextView titleView = dialog.findViewById(ViewIds.title);
        titleView.setText(titleValue);
        return this;
    }

    /**
     * 设置对话框的内容视图。
     * 该方法用于动态设置Dialog的主体内容，通过替换原有视图容器中的全部子视图来实现内容更新。
     *
     * @param content 需要添加到对话框容器中的新内容视图
     * @return 返回当前BaseDialog实例，支持链式调用
     */
    public BaseDialog setContent(View content) {
        // 获取对话框的主内容容器布局
        ViewGroup containerView = dialog.findViewById(ViewIds.content);
        // 清空容器中现有的所有子视图
        containerView.removeAllViews();
        // 将新的内容视图添加到容器中
        containerView.addView(content);
        return this;
    }

    public void show() {
        this.dialog.show();
    }

    public void dismiss() {
        // Closing goes through the dismissSafely extension instead of calling Dialog.dismiss here.
        ViewExKt.dismissSafely(this.dialog);
    }
}
