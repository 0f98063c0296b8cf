/*
 * Shows a non-cancelable notice that an account is suspended or about to be, filled from a
 * UserConfig. Callers create the dialog and call bindUserConfig. That method looks up views in
 * contentView, picks the texts by isSuspended, wires both buttons and then shows the dialog
 * itself. Confirm restarts into DocumentActivity, and close only dismisses.
 */
package app.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obmenia.template.component.TextDialog
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.bean.UserConfig
import com.obmenia.waiverforever.home.DocumentActivity
import java.text.SimpleDateFormat
import java.util.Locale

class AccountSuspendDialog(context: Context) : TextDialog(context) {
    override fun getLayoutResId(): Int {
        return R.layout.dialog_account_suspend
    }

    /**
     * Starts DocumentActivity as the root of a new task and clears the existing one, so the back
     * stack behind the dialog is dropped; CLEAR_TASK only takes effect together with NEW_TASK.
     */
    private fun openDocumentActivity() {
        val intent = Intent(context, DocumentActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun bindUserConfig(userConfig: UserConfig) {
        val tvTitle: TextView = contentView.findViewById(R.id.tv_title)
        val tvSubTitle: TextView = contentView.findViewById(R.id.tv_sub_title)
        val tvTip: TextView = contentView.findViewById(R.id.tv_tip)
        val ivClose: View = contentView.findViewById(R.id.iv_close)

        val resources = contentView.context.resources
        if (userConfig.isSuspended) {
            // With close hidden, confirm is the only way out of a suspended notice, since
            // setCancelable(false) also blocks back presses and outside taps.
            ivClose.visibility = View.GONE
            tvTitle.text = resources.getString(R.string.account_suspend)
            tvSubTitle.text = resources.getString(R.string.account_suspend_subtitle)
            val cancelTimeInMillis = userConfig.cancelTimeInMillis
            // A zero or negative cancel time falls back to the tip with no date; otherwise the
            // time is formatted as an English abbreviated month, day and year and put into the tip
            // string.
            val tipText = if(cancelTimeInMillis <= 0) {
                context.resources.getString(R.string.account_suspend_tip1)
            } else {
                val fmt = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
                context.resources.getString(
                    R.string.account_suspend_tip,
                    fmt.format(cancelTimeInMillis)
                )
            }
            tvTip.text = tipText
        } else {
            ivClose.visibility = View.VISIBLE
            tvTitle.text = resources.getString(R.string.account_will_suspend)
            tvSubTitle.text = resources.getString(R.string.account_will_suspend_subtitle)
            tvTip.text = resources.getString(R.string.account_will_suspend_tip)
        }
        ivClose.setOnClickListener {
            dismiss()
        }
        contentView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            openDocumentActivity()
        }
        setCancelable(false)
        show()
    }
}
