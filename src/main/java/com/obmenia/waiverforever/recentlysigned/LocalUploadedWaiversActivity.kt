/*
 * Lists the locally stored waivers that are synced and, where they have pictures, have every
 * picture synced, and lets the user delete one or all of them after a confirmation dialog.
 * onCreate wires a RecyclerView to an anonymous DocAdapter whose data observer switches between
 * the empty tip and the list and sets the right-button icon. It then loads the rows on the IO
 * dispatcher and stays registered on the event bus while the lifecycle scope lives. Database
 * change events and single deletes both shrink the list through removeById, while a delete-all
 * reloads it from the database.
 */
package com.obmenia.waiverforever.recentlysigned

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.WaiverSummary
import app.ui.DateUtils
import database.DocDatabase
import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.utils.CoreHolder
import com.obmenia.waiverforever.utils.WaiverUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocalUploadedWaiversActivity : BaseFragmentActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DocAdapter
    private lateinit var tvEmpty: TextView
    /**
     * Kept so that each new load cancels the previous one, which stops an older query from
     * overwriting newer results when it finishes late.
     */
    private var loadJob : Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_uploaded_waivers)
        setTitle(R.string.history)
        tvEmpty = findViewById(R.id.tv_empty_tip)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter =
            object : DocAdapter() {
                override fun onOptionSelected(
                    waiver: WaiverSummary,
                    option: OnlineDoc.WaiverAction
                ) {
                    when(option) {
                        OnlineDoc.WaiverAction.DELETE -> confirmDelete(waiver)
                    }
                }
            }

        recyclerView.adapter = adapter

        // Only onChanged and onItemRangeRemoved are handled, which match the notify calls made by
        // setDocs and removeById; other notify calls would leave the empty state stale.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            private fun update() {
                // For example, removing the last row fires onItemRangeRemoved with itemCount now
                // 0, so the tip shows, the list hides and the delete icon turns disabled.
                val empty = adapter.itemCount == 0
                if (empty) {
                    setRightBtnIcon2(R.drawable.ic_delete_disabled)
                } else {
                    setRightBtnIcon2(R.drawable.ic_delete_red)
                }

                tvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
                recyclerView.visibility = if (empty) View.GONE else View.VISIBLE

            }

            override fun onChanged() {
                super.onChanged()
                update()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                update()
            }
        })

        loadData()
        registerEventBus()
    }

    @Keep
    fun onEventMainThread(params: CoreHolder.TaskParams?) {
        if (params == null) {
            return
        }
        when(params.code) {
            DocDatabase.CHANGED -> {
                val rowId = params.extras.getLong("rowId")
                val action = params.extras.getInt("action")
                // An action of 3000 removes the row from the list
                when(action) {
                    3000 -> adapter.removeById(rowId)
                }
            }
        }

    }

    /**
     * The dialog's trailing lambda runs deleteWaiver only when the user confirms.
     */
    private fun confirmDelete(waiver: WaiverSummary) {
        WaiverUtil.showConfirmDialog(this,
            getString(R.string.remove_selected_waivers),
            getString(R.string.remove_selected_uploaded_waivers_tip),
            R.string.delete,
            R.color.font_color_FE3724
        ) {
            deleteWaiver(waiver)
        }
    }

    private fun confirmDeleteAll() {
        WaiverUtil.showConfirmDialog(this,
            resources.getString(R.string.remove_uploaded_waivers),
            resources.getString(R.string.remove_uploaded_waivers_tip),
            R.string.delete,
            R.color.font_color_FE3724
        ) {
            deleteAllWaivers()
        }
    }

    /**
     * Runs the database delete on the caller's thread, then updates the adapter; if a CHANGED
     * event later removes the same row id, removeById finds no match and does nothing.
     */
    private fun deleteWaiver(waiver: WaiverSummary) {
        DocDatabase.getInstance().deleteById(waiver.rowId)
        adapter.removeById(waiver.rowId)
    }

    override fun onRightAction() {
        // With no rows the right button does nothing, which matches the disabled icon set by the
        // observer.
        if (adapter.itemCount <= 0) {
            return
        }
        confirmDeleteAll()
    }

    private fun loadData() {
        loadJob?.cancel()
        loadJob = lifecycleScope.launch(Dispatchers.IO) {
            var docs = DocDatabase.getInstance().allWaivers
            // The else branch repeats isSynced, so a doc without pictures only needs isSynced; a
            // synced doc with two pictures, one of them unsynced, is left out.
            docs = docs.filter {
                it.isSynced && if(it.hasPictures()) it.allPicturesSynced() else it.isSynced
            }
            withContext(Dispatchers.Main) {
                adapter.setDocs(docs)
            }
        }
    }

    private fun registerEventBus() {
        lifecycleScope.launch {
            try {
                CoreHolder.getCore().register(this@LocalUploadedWaiversActivity)
                // Suspends until the lifecycle scope is cancelled, so the finally block
                // unregisters exactly when the activity's scope ends.
                awaitCancellation()
            } finally {
                CoreHolder.getCore().unregister(this@LocalUploadedWaiversActivity)
            }
        }
    }

    private fun deleteAllWaivers() {
        lifecycleScope.launch(Dispatchers.IO) {
            val docs = DocDatabase.getInstance().allWaivers
            docs.forEach {
                // Uses the same test as loadData, so only rows that qualify for this list are
                // deleted.
                if (it.isSynced && if(it.hasPictures()) it.allPicturesSynced() else it.isSynced) {
                    it.deleteWithPictures()
                }
            }
            withContext(Dispatchers.Main) {
                // Rebuilds the list from the database instead of clearing the adapter, so rows
                // that no longer pass the filter disappear and any others stay.
                loadData()
            }
        }
    }

    abstract class DocAdapter : RecyclerView.Adapter<DocViewHolder>() {
        /**
         * The adapter's own copy of the rows; every position and count read comes from here.
         */
        private val docs = ArrayList<WaiverSummary>()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): DocViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_native_history_doc, parent, false)
            // Item clicks open the detail screen with the clicked row id plus the ids of all rows
            // currently listed, in list order; option clicks go to the adapter's abstract handler.
            return object : DocViewHolder(adapter = this, itemView = view) {

                override fun onItemClicked(waiver: WaiverSummary) {
                    WaiversDetailActivity.launchForRow(parent.context,
                            waiver.rowId.toString(),
                            docs.map { it.rowId.toString() }
                    )
                }

                override fun onOptionSelected(waiver: WaiverSummary, option: OnlineDoc.WaiverAction) {
                    this@DocAdapter.onOptionSelected(waiver, option)
                }
            }
        }

        override fun onBindViewHolder(holder: DocViewHolder, position: Int) {
            holder.bind(docs[position])
        }

        override fun getItemCount(): Int {
            return docs.size
        }

        /**
         * Removes only the first row with a matching id; an unknown id changes nothing and sends
         * no notification.
         */
        fun removeById(rowId: Long) {
            val index = docs.indexOfFirst {
                it.rowId == rowId
            }
            if (index >= 0) {
                docs.removeAt(index)
                notifyItemRemoved(index)
            }
        }

        /**
         * A null list clears the rows; the elements are copied into this adapter's list, so later
         * changes to the caller's list do not reach it.
         */
        fun setDocs(docs: List<WaiverSummary>?) {
            this.docs.clear()
            if (docs != null) {
                this.docs.addAll(docs)
            }
            notifyDataSetChanged()
        }

        abstract fun onOptionSelected(waiver: WaiverSummary, option: OnlineDoc.WaiverAction)

    }

    abstract class DocViewHolder(private val adapter: DocAdapter, itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        private var titleView: TextView?
        private var subTitleView: TextView?
        private lateinit var mData : WaiverSummary

        init {
            titleView = itemView.findViewById(R.id.tv_title)
            subTitleView = itemView.findViewById(R.id.tv_sub_title)
            // Listeners are set once per holder; because holders are recycled, the handlers read
            // mData at click time and so act on the row bound last.
            itemView.findViewById<View>(R.id.ll_content).setOnClickListener { v: View -> onContentClicked(v) }
            itemView.findViewById<View>(R.id.tv_menu_0).setOnClickListener { v: View -> onMenuClicked(v) }
        }

        fun bind(doc: WaiverSummary) {
            this.mData = doc
            titleView!!.text = doc.title
            // The timestamp is treated as seconds and turned into milliseconds, e.g. 1,700,000,000
            // becomes 1,700,000,000,000.
            subTitleView!!.text = DateUtils.formatTimeWithSeconds(doc.timestamp * 1000)
        }

        private fun onContentClicked(v: View?) {
            onItemClicked(mData)
        }

        private fun onMenuClicked(v: View?) {
            onDeleteClicked()
        }

        private fun onDeleteClicked() {
            onOptionSelected(mData, OnlineDoc.WaiverAction.DELETE)
        }

        abstract fun onItemClicked(waiver: WaiverSummary)
        abstract fun onOptionSelected(waiver: WaiverSummary, option: OnlineDoc.WaiverAction)

    }
}
