package com.telvolia.srp.dashboard.android.util.sectionadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A section of a SectionedRecyclerViewAdapter: an optional header followed by its items. */
abstract class StatelessSection(val parameters: SectionParameters) {

    /**
     * Set by the parameters alone; a section cannot add or drop its header later.
     */
    val hasHeader get() = parameters.headerResourceId != null

    abstract fun getContentItemsTotal(): Int

    abstract fun getItemViewHolder(view: View): RecyclerView.ViewHolder

    /**
     * position counts items from 0, the header excluded.
     */
    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    open fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view) {}

    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {}

    /** Rows this section takes in the list, its header included. */
    fun getSectionItemsTotal() = getContentItemsTotal() + if (hasHeader) 1 else 0
}
