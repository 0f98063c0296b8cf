/*
 * Finds the fragment a FragmentStateAdapter shows at a position by its "f"-plus-item-id tag, or
 * returns null.
 */
package com.obmenia.waiverforever.ktx.extension

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter

fun FragmentStateAdapter.findAdapterFragment(
    fragmentManager: FragmentManager,
    pos: Int
): Fragment? {
    return fragmentManager.findFragmentByTag("f${getItemId(pos)}")
}
