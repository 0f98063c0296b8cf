/*
 * Feeds a ViewPager2 with one waiver detail fragment per WaiverDetailPage, passing the page id
 * under the "id" argument. setWaivers replaces the pages and rebuilds itemIds in the same order.
 * getItemId and containsItem then let FragmentStateAdapter keep or drop fragments by page identity
 * instead of by position.
 */
package com.obmenia.waiverforever.recentlysigned

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.obmenia.waiverforever.recentlysigned.repository.WaiverDetailPage

class WaiverPagerAdapter(
    activity: FragmentActivity,
) : FragmentStateAdapter(activity) {

    private val waiverPages = mutableListOf<WaiverDetailPage>()
    /**
     * Runs parallel to waiverPages, holding one entry per page at the same index.
     */
    private val itemIds = mutableListOf<Long>()

    override fun getItemCount(): Int {
        return waiverPages.size
    }

    override fun getItemId(position: Int): Long {
        return itemIds[position]
    }

    override fun containsItem(itemId: Long): Boolean {
        return itemIds.contains(itemId)
    }

    fun setWaivers(data: List<WaiverDetailPage>) {
        waiverPages.clear()
        waiverPages.addAll(data)

        itemIds.clear()
        // The item id is the page id's String hashCode widened to Long. The same page keeps the
        // same item id across setWaivers calls, so its fragment can be reused.
        itemIds.addAll(waiverPages.map { it.id.hashCode().toLong() })
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = SingleWaiverDetailFragment()
        val args = Bundle()
        args.putString("id", waiverPages[position].id)
        fragment.arguments = args
        return fragment
    }
}
