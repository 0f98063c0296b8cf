/*
 * Shows a list of note attachments in a RecyclerView and hands taps back to whatever subclasses
 * the adapter. The adapter keeps a private list that insertAttachment, removeAttachment and
 * setAttachments change, each followed by the matching notify call. Every holder is a
 * BoundAttachmentViewHolder, which forwards clicks, long clicks and deletes to the adapter's
 * abstract callbacks. bind fills the title, picture or text content, time, sync status and signer.
 * Remote pictures load through a custom Glide cache key, and local ones load with no disk cache.
 */
package com.obmenia.waiverforever.recentlysigned

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.bean.Attachment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl as CacheKeyModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.ui.DateUtils

abstract class AttachmentAdapter : RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder>() {
    /**
     * The adapter owns this list, and the RecyclerView reads it through getItemCount and
     * onBindViewHolder.
     */
    private val attachments: MutableList<Attachment> = mutableListOf()

    /**
     * The index must be in 0..size, or add throws IndexOutOfBoundsException. The notify call
     * follows the change so the RecyclerView sees the new count.
     */
    fun insertAttachment(index: Int, attachment: Attachment){
        attachments.add(index, attachment)
        notifyItemInserted(index)
    }

    /**
     * The index must be in 0 until size, or removeAt throws.
     */
    fun removeAttachment(index: Int){
        attachments.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * A null list empties the adapter. Either way the whole list is redrawn.
     */
    fun setAttachments(list: List<Attachment>?){
        attachments.clear()
        if (list != null) {
            attachments.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_attachment_note, parent, false)
        return BoundAttachmentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return attachments.size
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        holder.bind(attachments[position])
    }

    abstract fun onItemClicked(attachment: Attachment)

    abstract fun onDeleteClicked(attachment: Attachment)

    abstract fun onItemLongClicked(attachment: Attachment)

    /**
     * Inner class, so it can reach the enclosing adapter and forward each event to it. Subclasses
     * then only implement the adapter's callbacks.
     */
    inner class BoundAttachmentViewHolder(view: View) : AttachmentViewHolder(view) {
        override fun onItemClicked(attachment: Attachment) {
            this@AttachmentAdapter.onItemClicked(attachment)
        }

        override fun onDeleteClicked(attachment: Attachment) {
            this@AttachmentAdapter.onDeleteClicked(attachment)
        }

        override fun onItemLongClicked(attachment: Attachment) {
            this@AttachmentAdapter.onItemLongClicked(attachment)
        }
    }

    abstract class AttachmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val rootView: View = view
        private val titleText: TextView = view.findViewById(R.id.pictureCellTitleTextView)
        private val pictureView: ImageView = view.findViewById(R.id.iv_picture)
        private val timeText: TextView = view.findViewById(R.id.pictureCellTimeTextView)
        private val statusText: TextView = view.findViewById(R.id.pictureCellStatusTextView)
        private val contentText: TextView = view.findViewById(R.id.tv_content)
        private val byText: TextView = view.findViewById(R.id.tv_by)
        /**
         * Each holder has its own formatter with the pattern "MM-dd " plus DateUtils' time
         * pattern, in English.
         */
        private val dateFormat = SimpleDateFormat("MM-dd ${DateUtils.getTimePattern()}", Locale.ENGLISH)
        /**
         * Set by bind. The listeners read it at event time, so they act on the item bound last and
         * do nothing before the first bind.
         */
        private var attachment: Attachment? = null

        init {
            view.findViewById<View>(R.id.iv_delete).setOnClickListener {
                attachment?.let {
                    onDeleteClicked(it)
                }
            }
            // Returning true consumes the long press, so the plain click listener below does not
            // also fire.
            pictureView.setOnLongClickListener{
                attachment?.let {
                    onItemLongClicked(it)
                }
                true
            }
            pictureView.setOnClickListener {
                attachment?.let{
                    onItemClicked(it)
                }
            }
        }

        abstract fun onItemClicked(attachment: Attachment)

        abstract fun onDeleteClicked(attachment: Attachment)

        abstract fun onItemLongClicked(attachment: Attachment)

        fun bind(item: Attachment) {
            this.attachment = item
            // A null or empty title hides the view.
            titleText.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            titleText.text = item.title
            if(item.isPicture())  {
                pictureView.visibility = View.VISIBLE
                contentText.visibility = View.GONE
                // URLs starting with "http" (this includes "https") use AttachmentPictureKey with
                // Glide's default disk caching. Any other value, such as a file path, loads
                // without the disk cache.
                if(item.getPictureUrl().startsWith("http")){
                    Glide.with(pictureView.context).load(AttachmentPictureKey(item, item.getPictureUrl())).into(pictureView)
                } else{
                    Glide.with(pictureView).load(item.getPictureUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(pictureView)
                }
            } else{
                pictureView.visibility = View.GONE
                contentText.visibility = View.VISIBLE
            }
            // The timestamp is in seconds, so it is multiplied by 1000 for Date, which takes
            // milliseconds; 1,000 seconds becomes 1,000,000 ms.
            timeText.text = dateFormat.format(Date(item.timestamp * 1000))

            contentText.text = item.content
            // The status text only shows for unsynced items, so its text is only set in that case.
            statusText.visibility = if(item.synced) View.GONE else View.VISIBLE
            if(!item.synced){
                statusText.text = itemView.resources.getString(R.string.unsynced)
            }
            byText.text = "By: ${item.signFrom}"
        }

        /**
         * The key comes from attachment.getPictureUrl(); the url argument only goes to CacheKeyModel.
         */
        class AttachmentPictureKey(private val attachment: Attachment, url: String) : CacheKeyModel(url) {
            /**
             * Glide stores and looks up the image under this string, not the full URL. Two URLs
             * therefore share a cache entry when PictureUrl gives them the same cacheKey.
             */
            override fun getCacheKey(): String {
                return PictureUrl(attachment.getPictureUrl()).cacheKey
            }
        }
    }
}
