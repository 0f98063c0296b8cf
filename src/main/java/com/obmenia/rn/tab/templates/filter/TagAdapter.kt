/*
 * Shows tags as RecyclerView rows and hands clicks to a subclass through onTagClicked. setTags
 * copies the given list, treating null as empty, and setSelectedTag stores one tag; both redraw
 * every row. A row gets a grey background when its tag's name equals the selected tag's name, so
 * matching is by name, not by id.
 */
package com.obmenia.rn.tab.templates.filter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemTemplateFilterTagBinding

abstract class TagAdapter : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    class TagViewHolder(
        val binding: ItemTemplateFilterTagBinding
    ) : RecyclerView.ViewHolder(binding.getRoot()) {

        fun bind(tag: Tag, selectedTag: Tag?) {
            binding.nameText.text = tag.name
            binding.countText.text = tag.count.toString()
            // With no selection the left side is null, which never equals a name, so no row is
            // highlighted.
            if (selectedTag?.name == tag.name) {
                binding.getRoot().setBackgroundColor(0xffeeeff1.toInt())
            } else {
                binding.getRoot().setBackgroundColor(Color.WHITE)
            }
        }

    }

    private val tags: MutableList<Tag> = ArrayList()
    private var selectedTag: Tag? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val viewHolder = TagViewHolder(
            ItemTemplateFilterTagBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        viewHolder.binding.getRoot().setOnClickListener {
            // The position is read at click time because a reused holder shows different rows;
            // NO_POSITION means the holder maps to no row right now, so the click is ignored.
            val position = viewHolder.getAdapterPosition()
            if (position != RecyclerView.NO_POSITION) {
                onTagClicked(tags[position])
            }
        }
        return viewHolder
    }

    fun setTags(list: List<Tag>?) {
        tags.clear()
        if (list != null) {
            tags.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setSelectedTag(tag: Tag?) {
        selectedTag = tag
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(tags[position], selectedTag)
    }

    override fun getItemCount(): Int {
        return tags.size
    }

    abstract fun onTagClicked(tag: Tag)

}
