package com.obmenia.rn.tab.templates.waiverrequestlist

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.obmenia.waiverforever.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The wheel chooser of the request screens (reply email). */
@RunWith(RobolectricTestRunner::class)
class ChoiceDialogHelperTest {

    @Test
    fun saveReturnsTheItemInTheMiddleRow() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val chosen = mutableListOf<Int>()
        val items = listOf("a@x.test", "b@x.test", "c@x.test", "d@x.test")

        ChoiceDialogHelper.showChoiceDialog(activity, items, "c@x.test") { chosen.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val wheel = dialog.findViewById<RecyclerView>(R.id.recycler_view)
        wheel.measure(0, 0)
        // The wheel is laid out at its own layoutParams height, so the rows it shows and the one
        // sitting in its middle match the dialog's fixed size rather than the 1000 width.
        wheel.layout(0, 0, 1000, wheel.layoutParams.height)
        dialog.findViewById<TextView>(R.id.tv_right).performClick()

        assertEquals(listOf(2), chosen)
    }
}
