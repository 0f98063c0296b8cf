package com.obmenia.appuprade

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 升级对话框视图接口
 */
interface UpgradeDialogView {

    /**
     * 获取进度条视图
     */
    val progressBar: ProgressBar?

    /**
     * 获取提示按钮面板视图
     */
    val buttonPanel: View

    /**
     * 获取对话框
     */
    val dialog: Dialog

    /**
     * 获取下载布局视图
     */
    val downloadLayout: ViewGroup?

    /**
     * 获取错误提示视图
     */
    val errorView: TextView?

    /**
     * 关闭对话框
     */
    fun dismiss()

    /**
     * 设置标题
     */
    fun setTitle(title: String)

    /**
     * 设置内容
     */
    fun setContent(content: String?)

    /**
     * 设置积极按钮（一般为升级按钮）
     */
    fun setPositiveButton(text: String, listener: ((dialog: Dialog, which: Int) -> Unit)?)

    /**
     * 设置消极按钮（一般为取消按钮）
     */
    fun setNegativeButton(text: String?, listener: ((dialog: Dialog, which: Int) -> Unit)?)

    /**
     * 显示对话框
     */
    fun show()
}
