/*
 * Filters a list of templates, fetched from the API by reload(), by list type, search keyword and
 * tag, and hands the result to the delegate. The filter inputs are state flows combined in init,
 * so a change to any of them reruns onFilterChanged on the main scope. onFilterChanged also
 * rebuilds the tag list from the templates that match the search. panelFlags records which overlay
 * list is open, and it drives the overlay's visibility, the adapter shown and the icon tints.
 * pendingCount is raised around each load and each filter pass so the delegate can show a loading
 * state. cancel() stops every collector started here.
 */
package com.obmenia.rn.tab.templates.filter

import analytics.Analytics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppContext
import com.obmenia.utils.BusinessException
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.utils.SharedPrefUtils
import com.obmenia.waiverforever.waivermanager.model.Template
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.launch

class TemplateFilter(
    val view: View,
    val delegate: Callback2,
    private val fragment: Fragment,
) {
    /**
     * Host-side hooks; every call arrives from collectors or loads running on the main scope.
     */
    interface Callback2 {
        fun showError(code: String?, msg: String?)
        fun setLoading(loading: Boolean)
        fun showTemplates(templates: List<Template>)
    }

    private val scope = MainScope()

    private val types = listOf(
        Type("all", R.string.all),
        Type("recently_used", R.string.recently_used),
        Type("recently_updated", R.string.recently_updated),
        Type("deactivated", R.string.deactivated),
        Type("a-z", R.string.a_z),
    )

    /**
     * -1 means nothing is chosen yet; onFilterChanged then falls back to the first type, "all".
     */
    private val selectedTypeIndex = MutableStateFlow(-1)
    private val tagsState = MutableStateFlow<List<Tag>>(emptyList())
    /**
     * Index into tagsState, where entry 0 is the "All" entry with a null id.
     */
    private val selectedTagIndex = MutableStateFlow(-1)
    /**
     * Stored apart from the index because tagsState is rebuilt on each filter pass and indices can
     * shift.
     */
    private var selectedTagId: String? = null
    private val templates = MutableStateFlow<List<Template>>(emptyList())
    /**
     * Number of loads and filter passes in flight; two overlapping passes give 2, and loading
     * stays shown until both finish.
     */
    private val pendingCount = MutableStateFlow(0)
    private val filteredTemplates = MutableStateFlow<List<Template>>(emptyList())

    private val flFilters: FrameLayout = view.findViewById(R.id.fl_filter)
    private val recyclerViewFilter: RecyclerView = view.findViewById(R.id.recycler_view_filter)

    // Which filter panel is open: none, the tag list or the type list
    private val OVERLAY_HIDDEN = 0
    /**
     * The flag values are 1 and 16, but they are compared with ==, so at most one panel is treated
     * as open.
     */
    private val TAG_FILTER_EXPANDED = 1
    private val TYPE_FILTER_EXPANDED = 1 shl 4

    private val panelFlags = MutableStateFlow(OVERLAY_HIDDEN)

    /**
     * The adapter is created the first time the tag panel opens. A click records the tag's id and
     * index, which triggers refiltering, and closes the overlay.
     */
    private val tagAdapterLazy = lazy {
        object : TagAdapter() {
            override fun onTagClicked(tag: Tag) {
                Analytics.event("temlist_clickTag").log()
                selectedTagId = tag.id
                selectedTagIndex.value = tagsState.value.indexOf(tag)
                panelFlags.value = OVERLAY_HIDDEN
            }
        }
    }

    /**
     * A click stores the type's index, which reruns filtering, and closes the overlay.
     */
    private val typeAdapterLazy = lazy {
        object : TemplateTypeAdapter() {
            override fun onTypeClicked(type: Type) {
                Analytics.event("temlist_clickFilter").log()
                selectedTypeIndex.value = types.indexOf(type)
                panelFlags.value = OVERLAY_HIDDEN
            }
        }
    }

    private val searchKeyword = MutableStateFlow<String?>(null)
    /**
     * Starts from the saved preference (default true). It is part of the combine below, so
     * changing it reruns filtering.
     */
    private val showDisabled = MutableStateFlow(
        SharedPrefUtils.getBoolean(
            AppContext.getApplication(),
            "show_disabled_template",
            true,
        ),
    )

    init {
        recyclerViewFilter.layoutManager = LinearLayoutManager(view.context)

        scope.launch {
            launch {
                // StateFlows always hold a value, so this emits once at start and then on every
                // change. The keyword only counts after 600 ms without typing. collectLatest
                // cancels the 100 ms delay if another change lands, so a burst of changes gives a
                // single pass.
                combine(
                    showDisabled,
                    searchKeyword.debounce(600),
                    templates,
                    selectedTypeIndex,
                    selectedTagIndex,
                ) { _, _, _, _, _ -> }
                    .collectLatest {
                        delay(100)
                        onFilterChanged()
                    }
            }
            launch {
                // Logs a search event only for a non-empty keyword that has stayed unchanged for
                // 600 ms.
                searchKeyword.filterNot { it.isNullOrEmpty() }
                    .debounce(600)
                    .collectLatest {
                        Analytics.event("templist_clickSearch").log()
                    }
            }
            launch {
                filteredTemplates.collectLatest {
                    delegate.showTemplates(it)
                }
            }
            launch {
                panelFlags.collectLatest {
                    onFilterTypeChanged(it)
                }
            }
            launch {
                // The icon is tinted when a type other than the first is chosen or the type panel
                // is open; -1 and 0 both count as inactive.
                combine(selectedTypeIndex, panelFlags) { typeIndex, flags ->
                    typeIndex > 0 || flags == TYPE_FILTER_EXPANDED
                }.distinctUntilChanged()
                    .collectLatest { isActive ->
                        view.findViewById<ImageView>(R.id.iv_types).setColorFilter(
                            if (isActive) view.resources.getColor(R.color.colorPrimary) else 0
                        )
                    }
            }
            launch {
                // Index 0 is "All" and -1 is no match, so only a real tag (or the open tag panel)
                // tints the icon.
                combine(selectedTagIndex, panelFlags) { tagIndex, flags ->
                    tagIndex > 0 || flags == TAG_FILTER_EXPANDED
                }.distinctUntilChanged()
                    .collectLatest { isActive ->
                        view.findViewById<ImageView>(R.id.iv_tags).setColorFilter(
                            if (isActive) view.resources.getColor(R.color.colorPrimary) else 0
                        )
                    }
            }
            launch {
                pendingCount.collectLatest {
                    delegate.setLoading(it != 0)
                }
            }
        }

        view.findViewById<View>(R.id.iv_types).setOnClickListener { toggleTypePanel() }
        view.findViewById<View>(R.id.iv_tags).setOnClickListener { toggleTagPanel() }
        flFilters.setOnClickListener { hideOverlay() }
    }

    /**
     * The order matters: first the type filter, then the case-insensitive title search, then the
     * tags rebuilt from the search result, then the tag filter. Tag counts therefore reflect the
     * search but not the chosen tag. When a keyword is set, templates with a null title are
     * dropped.
     */
    private suspend fun onFilterChanged() {
        try {
            pendingCount.value += 1
            val type = types.getOrElse(selectedTypeIndex.value) { types.first() }
            val positiveTemplates = type.load(templates.value)
            val keyword = searchKeyword.value?.lowercase()

            val matchedSearch = positiveTemplates.filter { template ->
                keyword.isNullOrEmpty() ||
                    template.title?.lowercase()?.contains(keyword) == true
            }

            tagsState.value = buildTags(matchedSearch)
            // The selection is kept by id and its index is looked up again in the list just
            // built. Entry 0 has a null id, so a null id means no tag filter.
            selectedTagIndex.value = tagsState.value.indexOfFirst { it.id == selectedTagId }
            val selectedTagName = selectedTagId

            filteredTemplates.value = matchedSearch.filter { template ->
                selectedTagName.isNullOrEmpty() || template.tags?.contains(selectedTagName) == true
            }
        } catch (ex: BusinessException) {
            delegate.showError(ex.errorCode, ex.errorMsg)
        } finally {
            pendingCount.value -= 1
        }
    }

    private suspend fun onFilterTypeChanged(flags: Int) {
        // Runs under collectLatest on panelFlags, so the suspending collects below last until the
        // panel state changes, and that change cancels them.
        flFilters.visibility = if (panelFlags.value != OVERLAY_HIDDEN) View.VISIBLE else View.GONE
        if (flags == TAG_FILTER_EXPANDED) {
            recyclerViewFilter.adapter = tagAdapterLazy.value
            tagAdapterLazy.value.setTags(tagsState.value)
            // Never completes by itself; it keeps the selection highlight in step with
            // selectedTagIndex while this panel stays open.
            selectedTagIndex.collectLatest { index ->
                tagAdapterLazy.value.setSelectedTag(tagsState.value.getOrNull(index))
            }
        } else if (flags == TYPE_FILTER_EXPANDED) {
            recyclerViewFilter.adapter = typeAdapterLazy.value
            typeAdapterLazy.value.setTypes(types)
            selectedTypeIndex.collectLatest { index ->
                typeAdapterLazy.value.setSelectedType(types.getOrNull(index))
            }
        }
    }

    /**
     * Counts how many templates carry each tag. The sort is stable, so tags with equal counts keep
     * their first-seen order. Example: tags [a,b] and [b] give b=2, a=1, which produces [All(2),
     * b(2), a(1)].
     */
    private fun buildTags(list: List<Template>): List<Tag> {
        val map = LinkedHashMap<String, Int>()
        list.forEach { template ->
            template.tags?.forEach { tag ->
                map[tag] = (map[tag] ?: 0) + 1
            }
        }
        val tags = map.map { Tag(it.key, it.key, it.value) }
            .sortedWith(TagCountComparator())
            .toMutableList()
        val allLabel = view.resources.getString(R.string.all)
        tags.add(0, Tag(null, allLabel, list.size))
        return tags
    }

    private class TagCountComparator : Comparator<Tag> {
        /**
         * Negating the counts sorts them from highest to lowest.
         */
        override fun compare(a: Tag, b: Tag) = compareValues(-a.count, -b.count)
    }

    // Opens the type panel, or closes it if it is already open
    private fun toggleTypePanel() {
        val currentFlags = panelFlags.value
        // xor and and share one precedence and group left to right, giving (current xor 16) and
        // 16. Examples: 0 becomes 16 (open), 16 becomes 0 (closed), and 1 becomes 17 and 16 = 16,
        // so the tag panel switches to the type panel.
        panelFlags.value = currentFlags xor TYPE_FILTER_EXPANDED and TYPE_FILTER_EXPANDED
    }

    // Opens the tag panel, or closes it if it is already open
    private fun toggleTagPanel() {
        val currentFlags = panelFlags.value
        // Same rule with 1: 0 becomes 1, 1 becomes 0, and 16 becomes 17 and 1 = 1.
        panelFlags.value = currentFlags xor TAG_FILTER_EXPANDED and TAG_FILTER_EXPANDED
    }

    private fun hideOverlay() {
        panelFlags.value = OVERLAY_HIDDEN
    }

    /**
     * Returns true only when the overlay was showing, so a caller can tell whether this call
     * closed something.
     */
    fun hidePanel(): Boolean {
        val wasVisible = flFilters.visibility == View.VISIBLE
        if (wasVisible) {
            flFilters.visibility = View.GONE
            panelFlags.value = OVERLAY_HIDDEN
        }
        return wasVisible
    }

    fun cancel() {
        scope.cancel()
    }

    fun reload() {
        scope.launch {
            try {
                pendingCount.value += 1
                // Storing the fetched list in templates re-triggers the combine in init, which
                // refilters it.
                val templatesList = callWithRetry(apiService().getTemplates(
                    mapOf()
                ))!!
                templates.value = templatesList
            } catch (ex: BusinessException) {
                delegate.showError(ex.errorCode, ex.errorMsg)
            } finally {
                // Sits in finally, so the loading state clears even when the request fails.
                pendingCount.value -= 1
            }
        }
    }

    fun setSearchQuery(query: String?) {
        // Filtering reacts only after the 600 ms debounce in init.
        searchKeyword.value = query
    }

    fun setShowDisabled(show: Boolean) {
        showDisabled.value = show
    }

    companion object
}
