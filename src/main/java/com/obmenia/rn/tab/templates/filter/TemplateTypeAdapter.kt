/*
 * Shows filter types as RecyclerView rows and hands clicks to a subclass through onTypeClicked.
 * setTypes copies the given list, treating null as empty, and setSelectedType stores one type;
 * both redraw every row. Each row shows the type's string resource as its label, and the icon is
 * visible only on the row whose id equals the selected type's id.
 */
package com.obmenia.rn.tab.templates.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemTemplateFilterTypeBinding

abstract class TemplateTypeAdapter : RecyclerView.Adapter<TemplateTypeAdapter.TypeViewHolder>() {

    class TypeViewHolder(
        val binding: ItemTemplateFilterTypeBinding
    ) : RecyclerView.ViewHolder(binding.getRoot()) {

        fun bind(data: Type, selectedType: Type?) {
            binding.nameText.setText(binding.getRoot().context.resources.getString(data.nameResId))
            // A null selection compares null with a non-null id, so every icon is hidden.
            if (selectedType?.id == data.id) {
                binding.icon.visibility = View.VISIBLE
            } else {
                binding.icon.visibility = View.GONE
            }
        }

    }

    private val types: MutableList<Type> = ArrayList()
    private var selectedType: Type? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
        val viewHolder = TypeViewHolder(
            ItemTemplateFilterTypeBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        viewHolder.binding.getRoot().setOnClickListener {
            // Reading the position at click time keeps a reused holder pointing at its current
            // row; clicks that find NO_POSITION are dropped.
            val position = viewHolder.getAdapterPosition()
            if (position != RecyclerView.NO_POSITION) {
                onTypeClicked(types[position])
            }
        }
        return viewHolder
    }

    fun setTypes(list: List<Type>?) {
        types.clear()
        if (list != null) {
            types.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setSelectedType(type: Type?) {
        selectedType = type
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        holder.bind(types[position], selectedType)
    }

    override fun getItemCount(): Int {
        return types.size
    }

    abstract fun onTypeClicked(type: Type)
}
