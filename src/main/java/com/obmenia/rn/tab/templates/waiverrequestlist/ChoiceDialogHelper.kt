/*
 * Shows a scrolling picker in an expanded bottom sheet and reports the chosen index through a
 * callback. The input list gets two blank rows added at each end and is shown in a RecyclerView
 * exactly five fixed-height rows tall. A LinearSnapHelper pulls the nearest row to the middle, and
 * a scroll listener shrinks and fades the rows around it. The dialog opens scrolled so the
 * selected string sits in the middle row, and Save returns that row's index in the caller's list.
 * The object also builds a group link on top of the base URL from BaseUrlProvider.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.attrs.BaseUrlProvider
import app.ui.AppContext
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.extension.setScaleWithPivot
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.ui.DensityUtils
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow

object ChoiceDialogHelper {

    /**
     * Offset used when opening: scrolling to padded index i - 3 + 1 puts index i in the third,
     * middle row of five.
     */
    val visibleCount = 3
    val valueRange = IntRange(1, 1000)

    fun showChoiceDialog(
        activity: Activity,
        pItems: List<String>,
        selectedItem: String?,
        callback: (Int) -> Unit
    ) {
        // An empty list shows nothing, and the callback is never called.
        if (pItems.isEmpty()) {
            return
        }
        // Blank rows so the first and last items can scroll to the center
        val items = ArrayList<String>()
        items.add("        ")
        items.add("        ")
        items.addAll(pItems)
        items.add("        ")
        items.add("        ")

        val bottomSheetDialog = BottomSheetChoiceDialog(activity)
        val view = LayoutInflater.from(activity).inflate(
            R.layout.bottom_choice_layout, null
        )
        val leftText = view.findViewById<TextView>(R.id.tv_left)
        leftText.setText(R.string.cancel)
        leftText.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.setContentView(view)
        val results = view.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(activity)
        results.layoutManager = layoutManager
        // The snap helper settles the nearest row's center on the list's center, so the middle of
        // the five rows is the picked one.
        androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(results)
        // This height sets both the adapter's rows and the list height, so exactly five rows fit.
        val itemHeight = DensityUtils.dpToPx(activity.resources, 44).toInt()
        results.layoutParams.height = (itemHeight * 5)
        results.addOnScrollListener(ChoiceScrollListener())
        results.adapter = ChoiceAdapter(items, itemHeight)
        bottomSheetDialog.show()

        // The lookup runs on the padded list, so a match at index k of the caller's list gives i =
        // k + 2. For example, k = 1 gives i = 3, and scrolling to 1 shows rows 1 to 5 with row 3
        // in the middle. A missing or null selection gives -1, and the list stays at the top. With
        // duplicates, the first match is used.
        val i = items.indexOf(selectedItem)
        if (i - visibleCount + 1 >= 0) {
            results.scrollToPosition(i - visibleCount + 1)
        }

        val rightText = view.findViewById<TextView>(R.id.tv_right)
        rightText.setText(R.string.save)
        rightText.setOnClickListener {
            run {
                bottomSheetDialog.dismiss()
                // With two blank rows in front, a top visible padded row p puts row p + 2 in the
                // middle, and that row is index p of the caller's list. So the first visible
                // position is the chosen index.
                callback(layoutManager.findFirstVisibleItemPosition())
            }
        }
    }

    /**
     * Appends groupId unchanged to the redirect path after the base URL.
     */
    fun buildGroupUrl(groupId: String): String {
        return BaseUrlProvider.getBaseUrl(AppContext.getApplication()) + "/r?target_url=https://app.example/requested_group/" + groupId
    }

    // Shrinks and fades rows by their distance from the list's vertical center
    private fun applyCenterScale(recyclerView: RecyclerView) {
        val containerCenterY = recyclerView.height / 2
        recyclerView.children.forEach { view ->
            val viewCenterY = view.top + view.height / 2
            val distanceToCenter = abs(viewCenterY - containerCenterY)
            val threshold = view.height
            // Rows with zero height are skipped, which also keeps the division below from dividing
            // by zero.
            if (view.height <= 0) return@forEach
            val scale =
                if (distanceToCenter < threshold) {
                    // Scale falls linearly from 1 at the center to 0.8 at one row height away. For
                    // example, 22 px off an 88 px row gives 1 - 0.2 * 22 / 88 = 0.95.
                    1f - min(0.2f, distanceToCenter * 0.2f / view.height)
                } else {
                    0.8f
                }

            // The pivot arguments are the row's horizontal middle and its full height.
            view.setScaleWithPivot(scale, scale, view.width / 2f, view.height / 1f)

            // The fourth power makes fading steeper than shrinking: 0.95 gives an alpha of about
            // 0.81, and the 0.8 floor gives about 0.41.
            val alpha = scale.pow(4)
            view.alpha = alpha
        }
    }

    /**
     * Reapplies the scaling after every scroll event, so row sizes follow the list while it moves
     * and after it snaps.
     */
    private class ChoiceScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            ChoiceDialogHelper.applyCenterScale(recyclerView)
        }
    }

    /**
     * Every row is a plain centered TextView of the fixed itemHeight, so the blank padding strings
     * render as empty rows.
     */
    private class ChoiceAdapter(private val items: List<String>, private val itemHeight: Int) :
        RecyclerView.Adapter<ChoiceViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
            val textView = TextView(parent.context)
            textView.gravity = Gravity.CENTER
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight
            )
            textView.layoutParams = lp
            return ChoiceViewHolder(textView)
        }

        override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private class ChoiceViewHolder(private val textView: TextView) :
        RecyclerView.ViewHolder(textView) {

        fun bind(data: String) {
            textView.text = data
            textView.textSize = 20f
            textView.setTextColor(0xff030712.toInt())
        }
    }

    /**
     * Forces the expanded state each time the dialog starts, so the whole five-row list shows
     * instead of a partial peek.
     */
    private class BottomSheetChoiceDialog(activity: Activity) : BottomSheetDialog(activity) {
        override fun onStart() {
            super.onStart()
            val behavior = this.behavior
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

}
