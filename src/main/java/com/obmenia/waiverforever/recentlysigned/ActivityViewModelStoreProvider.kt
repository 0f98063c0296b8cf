/*
 * Returns the host activity's view-model store; this throws if the fragment is not attached to an
 * activity.
 */
package com.obmenia.waiverforever.recentlysigned

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
