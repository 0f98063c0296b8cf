/*
 * Binds waiver request groups to swipeable list rows and forwards taps to an OptionClickListener.
 * Each row shows the group's name, a colored status chip, the creation date, a received count and
 * up to three action slots filled from availableOptions. Tapping the content reports the row's
 * data; tapping an action also reports the position and the option. Rows live in the base
 * adapter's items list and are found by id with a linear scan, so updates and removals notify only
 * the affected index. setSelectedPosition marks one row whose swipe menu opens on its next bind.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.graphics.Outline
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.WaiverRequestItemBinding
import app.ui.HtmlLinkifier
import com.obmenia.rn.tab.templates.waiverrequestlist.model.WaiverRequestGroupOption
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.extension.withAlpha
import app.ui.DensityUtils
import base.BaseListAdapter
import waiver.model.SearchRequestWaiverResultGroup
import analytics.Analytics
import java.text.SimpleDateFormat
import java.util.Locale

open class WaiverRequestListAdapter(private val mDelegate: OptionClickListener) :
    BaseListAdapter<SearchRequestWaiverResultGroup>() {
    /**
     * A one-shot marker. Only the next bind at this position gets selected=true, and then it
     * resets to -1 so later rebinds do not open the row's menu again.
     */
    private var selectedPosition = -1
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = WaiverRequestItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return WaiverRequestViewHolder(binding, mDelegate)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null entry at this index throws here.
        val data = items[position]!!
        val selected = selectedPosition == position
        (holder as WaiverRequestViewHolder).bind(data, position, selected)
        if (selected) {
            selectedPosition = -1
        }
    }

    /**
     * Unknown ids are ignored. Otherwise the entry is replaced in place, and refreshItem looks the
     * id up again to notify that one index.
     */
    fun updateItem(id: String, data: SearchRequestWaiverResultGroup) {
        val index = indexOfId(id)
        if (index >= 0) {
            items[index] = data
            refreshItem(id)
        }
    }

    /**
     * The value is stored even when it is out of range, but the list is redrawn only for a valid
     * index. For example, with 3 items, 5 is kept without a redraw.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        if (position in 0 until items.size) {
            notifyDataSetChanged()
        }
    }

    /**
     * Returns the first index whose id matches, or -1 when none does; TextUtils.equals also treats
     * two null ids as equal.
     */
    private fun indexOfId(id: String): Int {
        for (i in items.indices) {
            if (TextUtils.equals(items[i]!!.id, id)) {
                return i
            }
        }
        return -1
    }

    fun refreshItem(id: String) {
        val index = indexOfId(id)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    /**
     * Removing the last remaining row redraws everything. Otherwise the removal is animated, and
     * the row that slides into the index is rebound, which also updates the position stored in its
     * holder.
     */
    private fun removeAt(position: Int) {
        items.removeAt(position)
        if (items.isEmpty()) {
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
            notifyItemChanged(position)
        }
    }

    fun removeItem(id: String) {
        val index = indexOfId(id)
        if (index >= 0) {
            removeAt(index)
        }
    }

    /**
     * The position given to onOptionSelected is the one stored at the holder's last bind.
     */
    interface OptionClickListener {
        fun onOptionSelected(position: Int, data: SearchRequestWaiverResultGroup, option: WaiverRequestGroupOption)
        fun onItemClick(data: SearchRequestWaiverResultGroup)
    }

    class WaiverRequestViewHolder(private val binding: WaiverRequestItemBinding, private val mDelegate: OptionClickListener) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Three fixed action slots in layout order, which bind fills from the front.
         */
        private val menuGroups = arrayListOf<ViewGroup>()
        private var position: Int = 0
        private lateinit var mData: SearchRequestWaiverResultGroup
        init {
            binding.clItemContent.setOnClickListener { onDetailClick(it) }

            menuGroups.add(binding.llMenu0)
            menuGroups.add(binding.llMenu1)
            menuGroups.add(binding.llMenu2)

            val onClickListener = View.OnClickListener { onOptionClick(it) }
            for (group in menuGroups) {
                group.setOnClickListener(onClickListener)
            }
        }

        private fun onDetailClick(it: View?) {
            Analytics.track("RequestList_ClickRequestDetail").send()
            mDelegate.onItemClick(mData)
        }

        private fun onOptionClick(v: View) {
            // The option comes from the tag that bind sets on each visible slot; hidden slots are
            // GONE and take no clicks.
            val option = v.tag as WaiverRequestGroupOption
            mDelegate.onOptionSelected(position, mData, option)
        }

        fun bind(data: SearchRequestWaiverResultGroup, position: Int, selected: Boolean) {
            this.position = position
            this.mData = data

            with(binding) {
                tvTitle.text = data.name
                // Accepted groups show a faded title.
                tvTitle.alpha = if(data.isAccepted) 0.3f else 1f
                val status = data.status
                if (status != null) {
                    // Chip text and color come from the status. The background is the same color
                    // passed through withAlpha(0.1f), and the outline clips it to corners of 3 dp.
                    tvStatus.text = root.resources.getString(status.nameResId)
                    tvStatus.setTextColor(status.color)
                    tvStatus.setBackgroundColor(status.color.withAlpha(0.1f))
                    tvStatus.outlineProvider = object : ViewOutlineProvider() {
                        override fun getOutline(view: View, outline: Outline) {
                            outline.setRoundRect(0, 0, view.width, view.height,
                                DensityUtils.dpToPx(root.resources, 3)
                            )
                        }
                    }
                    tvStatus.clipToOutline = true
                } else {
                    // Only the text is cleared here, so colors and outline from an earlier bind of
                    // this recycled holder remain.
                    tvStatus.text = null
                }
                // datetime is multiplied by 1000, so it is read as seconds and formatted as
                // milliseconds. The pattern gives an abbreviated month, a two-digit day and a
                // four-digit year in the device locale.
                val strTime = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).let { it.format(data.datetime * 1000) }
                // colorText gets the full sentence, a color and the part to color: the date here
                // and the count on the next line.
                itemView.resources.getString(R.string.waiver_request_create_at, strTime).also { str -> tvCreate.text = HtmlLinkifier.colorText(str, 0xff18265B.toInt(), strTime) }
                itemView.resources.getString(R.string.waiver_request_received, data.count.toString()).also { str -> tvCount.text = HtmlLinkifier.colorText(str, 0xff18265B.toInt(), data.count.toString()) }
            }

            // All slots are hidden first, so a recycled holder does not keep slots left over from
            // a row with more options.
            for (group in menuGroups) {
                group.visibility = View.GONE
            }

            // availableOptions must hold at most three entries, because a fourth index has no slot
            // and throws.
            for (i in data.availableOptions.indices) {
                val group = menuGroups[i]
                group.visibility = View.VISIBLE
                val option: WaiverRequestGroupOption = data.availableOptions[i]
                // Each slot's layout must have the ImageView as child 0 and the TextView as child
                // 1.
                val iv = group.getChildAt(0) as ImageView
                iv.setImageResource(option.iconResId)
                group.setBackgroundColor(option.bgColor)
                val tv = group.getChildAt(1) as TextView
                tv.setText(option.nameResId)
                group.tag = option
            }

            if (selected) {
                // Posted so the menu opens after this bind's layout pass.
                binding.root.post { this.expandMenu() }
            }
        }

        private fun expandMenu() {
            binding.swipeMenuLayout.smoothExpand()
        }

    }

}
