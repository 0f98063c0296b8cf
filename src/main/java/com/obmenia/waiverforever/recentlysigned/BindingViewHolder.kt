/*
 * Holds a ViewBinding and gives its root to RecyclerView, so adapters reach child views through
 * the binding.
 */
package com.obmenia.waiverforever.recentlysigned

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingViewHolder<T: ViewBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root)
