/*
 * Shows a paged list of the participants in one request group of a template, loaded page by page
 * from the group-trackings API. onViewCreated reads the template id and the JSON-encoded group
 * from the arguments, builds the list, then loads page one. Pull-to-refresh reloads from page one,
 * and the adapter's load-more callback asks for the next page while hasMore is true. fetchData
 * shares page, hasMore and the adapter's loadState with that callback, and steps page back when
 * the call throws a BusinessException. Tapping a row's option opens either a form to send another
 * request or the signed waiver; expired rows do nothing.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Analytics
import base.BaseFragment
import base.BaseListAdapter
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.recentlysigned.WaiversDetailActivity
import com.obmenia.waiverforever.widget.view.NavigationBarView
import app.binding.FragmentViewParticipantsBinding
import app.binding.ParticipantItemBinding
import app.ui.JsonParser
import kotlinx.coroutines.launch
import waiver.model.GroupTracking
import waiver.model.SearchRequestWaiverResultGroup
import ui.ScrollUtil
import app.ui.DensityUtils.dpToPx
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max

class ViewParticipantsFragment : BaseFragment() {

    private lateinit var binding: FragmentViewParticipantsBinding
    private lateinit var templateId: String
    private lateinit var group: SearchRequestWaiverResultGroup

    /**
     * Set only by fetchData: true when the last page came back full, so a short page ends paging;
     * for example, 20 rows gives true and 13 rows gives false.
     */
    private var hasMore = false
    /**
     * The last page number requested, counting from 1. fetchData moves it forward before the call
     * and steps it back on failure.
     */
    private var page = 1
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentViewParticipantsBinding.inflate(inflater, container, false)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Back pops this fragment off the parent's back stack; the right action does nothing.
        binding.navigationBar.navigationBar.setDelegate(object : NavigationBarView.NavigationDelegate {
            override fun onBack() {
                parentFragmentManager.popBackStack()
            }

            override fun onRightAction() {

            }
        })
        binding.navigationBar.navigationBar.setTitle(requireContext().getString(R.string.view_participants))

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the template id is missing or the group JSON parses to null, so callers
        // must pass both arguments.
        templateId = arguments?.getString("EXTRA_TEMPLATE_ID")!!
        group = JsonParser.fromJson(arguments?.getString("EXTRA_GROUP"), SearchRequestWaiverResultGroup::class.java)!!
        // setupList must run before fetchData, because fetchData casts the recycler's adapter to
        // Adapter.
        setupList()
        fetchData(true)
    }

    private fun setupList() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            fetchData(true)
        }
        binding.recyclerView.adapter = object : Adapter() {
            // load state: 0 = loading more, 2 = no more data, -1 = more data available
            override fun onLoadMore() {
                // More is fetched only after a full page. The loadState check keeps repeated
                // scroll callbacks from starting a second request while one is already running.
                if (hasMore) {
                    if (loadState != 0) {
                        loadState = 0
                        fetchData(false)
                    }
                } else {
                    loadState = 2
                }
            }

            override fun onItemClick(data: GroupTracking) {
                handleParticipantAction(templateId, group.id, data)
            }
        }
    }

    /**
     * A row with no waiver opens the send-request screen for that participant's email; a row with
     * a waiver opens that document.
     */
    private fun handleParticipantAction(templateId: String, groupId: String, data: GroupTracking) {
        if (data.isExpired) {
            return
        }
        if (data.waiver.isNullOrEmpty()) {
            Analytics.event("Request_ViewParticipants_SendRequest").send()
            val intent = Intent(requireContext(), SendMoreWaiverRequestActivity::class.java)
            intent.putExtra("EXTRA_SEND_EMAIL", data.email)
            intent.putExtra("EXTRA_TEMPLATE_ID", templateId)
            intent.putExtra("EXTRA_GROUP_ID", groupId)
            startActivity(intent)
        } else {
            Analytics.event("Request_ViewParticipants_ViewForms").send()
            WaiversDetailActivity.launchForDoc(requireContext(), data.waiver)
        }
    }

    /**
     * With reset, page 1 is requested and the rows are replaced; otherwise page+1 is requested and
     * the rows are appended. For example, at page 3 a load-more requests page 4, and if that
     * throws a BusinessException, page goes back to 3.
     */
    private fun fetchData(reset: Boolean) {
        lifecycleScope.launch {
            try {
                binding.swipeRefreshLayout.isRefreshing = true
                val nextPage = if (reset) 1 else (page + 1)
                page = nextPage
                val params = mapOf(
                    "page" to nextPage.toString(),
                    "perPage" to PAGE_SIZE.toString(),
                )
                val list = callWithRetry(
                    apiService().getGroupTrackings(templateId, group.id, params)
                )
                list?.let {
                    // Compared against PAGE_SIZE: with 20 the page is full and more may follow,
                    // with fewer this was the last page.
                    hasMore = list.trackings.size == PAGE_SIZE

                    // The signed count is hidden when the group has no participants at all.
                    binding.tvCount.visibility = if (list.total > 0) View.VISIBLE else View.GONE
                    binding.tvCount.text = requireContext().getString(R.string.view_participants_signed_count, list.processedCount.toString(), list.total.toString())

                    val adapter = binding.recyclerView.adapter as Adapter
                    // A reset replaces the rows, so a refresh does not list them twice.
                    if (reset) adapter.setItems(list.trackings) else adapter.addItems(list.trackings)
                    if (hasMore) {
                        adapter.loadState = -1
                    } else {
                        adapter.loadState = 2
                    }
                }
            } catch (e: BusinessException) {
                // max keeps page at 1 or above: a failed reset from page 1 stays at 1, not 0.
                page = max(page - 1, 1)
                // After a failed load-more the state goes back to -1, so the next scroll can
                // retry; a failed refresh leaves the state unchanged.
                if (!reset) (binding.recyclerView.adapter as Adapter).loadState = -1
            } finally {
                // Runs after a success, a null result or a BusinessException, so the spinner stops
                // and the empty view reflects the rows actually held.
                val adapter = binding.recyclerView.adapter as Adapter
                binding.llEmpty.visibility = if (adapter.dataCount == 0) View.VISIBLE else View.GONE
                binding.swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Abstract so that the instance in setupList can supply onItemClick and the load-more
     * behaviour.
     */
    private abstract class Adapter : BaseListAdapter<GroupTracking>() {
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            holder as ViewHolder
            val data = items[position]
            holder.bind(data)
            // Only the option button reacts to taps, not the whole row.
            holder.binding.tvOption.setOnClickListener {
                onItemClick(items[position])
            }
        }

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val binding = ParticipantItemBinding.inflate(LayoutInflater.from(parent!!.context), parent, false)
            return ViewHolder(binding)
        }

        abstract fun onItemClick(data: GroupTracking)
    }

    class ViewHolder(val binding: ParticipantItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Clips each card to a rounded rectangle with an 8dp radius.
            binding.root.outlineProvider = RoundOutlineProvider()
            binding.root.clipToOutline = true
        }

        fun bind(data: GroupTracking) {
            binding.tvTitle.text = data.humanName + "<" + data.email + ">"
            // datetime is in seconds, so it is multiplied by 1000 to get the milliseconds that
            // SimpleDateFormat expects.
            binding.tvRequestAt.text = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(data.datetime * 1000L)

            val resources = itemView.resources
            // A row counts as unsigned if it has no waiver or no positive signed time. Unsigned
            // rows get the blue "send request" style and hide the signed date; signed rows get
            // green with the signed date.
            if (data.waiver.isNullOrEmpty() || data.signedDatetime <= 0L) {
                binding.tvTitle.setBackgroundColor(resources.getColor(R.color.font_color_3E6DD6))
                binding.llSignedAt.visibility = View.GONE
                binding.tvOption.text = resources.getString(R.string.send_request)
                binding.tvOption.setTextColor(resources.getColor(R.color.font_color_3E6DD6))
                ScrollUtil.setStrokeBackground(
                    binding.tvOption,
                    resources.getColor(R.color.font_color_3E6DD6),
                    Color.WHITE,
                    dpToPx(resources, 1).toInt(),
                    dpToPx(resources, 4).toInt()
                )
            } else {
                binding.tvTitle.setBackgroundColor(resources.getColor(R.color.font_color_37CF79))
                binding.llSignedAt.visibility = View.VISIBLE
                binding.tvSignAt.text = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(data.signedDatetime * 1000L)
                binding.tvOption.text = resources.getString(R.string.view_form)
                binding.tvOption.setTextColor(resources.getColor(R.color.font_color_37CF79))
                ScrollUtil.setStrokeBackground(
                    binding.tvOption,
                    resources.getColor(R.color.font_color_37CF79),
                    Color.WHITE,
                    dpToPx(resources, 1).toInt(),
                    dpToPx(resources, 4).toInt()
                )
            }

            // Comes after the signed/unsigned styling so that expiry overrides it with grey and
            // disables the button.
            binding.tvOption.isEnabled = !data.isExpired
            if (data.isExpired) {
                binding.tvTitle.setBackgroundColor(resources.getColor(R.color.color_BBBDC4))
                binding.tvOption.text = resources.getString(R.string.expired)
                binding.tvOption.setTextColor(resources.getColor(R.color.font_color_B0B2BA))
                ScrollUtil.setStrokeBackground(
                    binding.tvOption,
                    resources.getColor(R.color.font_color_B0B2BA),
                    Color.WHITE,
                    dpToPx(resources, 1).toInt(),
                    dpToPx(resources, 4).toInt()
                )
            }

            // Posted so the labels are measured after layout, then both are set to the wider width
            // so their values line up; for example, widths of 80px and 96px both become 96px.
            binding.llRequestAt.post {
                val max = max(binding.tvRequestAtLabel.width, binding.tvSignAtLabel.width)
                binding.tvRequestAtLabel.layoutParams = binding.tvRequestAtLabel.layoutParams.apply {
                    width = max
                }
                binding.tvSignAtLabel.layoutParams = binding.tvSignAtLabel.layoutParams.apply {
                    width = max
                }
            }
        }

        private class RoundOutlineProvider: ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val resources = view.resources
                val radius = dpToPx(resources, 8)
                outline.setRoundRect(
                    0, 0,
                    view.width, view.height,
                    radius
                )
            }
        }
    }

    companion object {
        /**
         * Also decides hasMore, since only a page of exactly this many rows means more may follow.
         */
        private const val PAGE_SIZE = 20
    }

}
