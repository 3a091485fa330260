/*
 * Keeps a flat list of rows for a RecyclerView, together with a set of expanded events and a flag
 * for a trailing loading row. The view type depends on position: the index equal to rows.size is
 * the loading row, and any other row's class picks a date header or an event. Event rows bind the
 * item, its expanded state and a click listener through data binding. A click toggles the item in
 * the expanded set, redraws the row and then forwards the click to the listener. add appends
 * without notifying the RecyclerView, while clear and showLoadMore notify it themselves.
 */
package com.telvolia.srp.dashboard.android.main

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.telvolia.srp.dashboard.android.databinding.EventListItemBinding
import com.telvolia.srp.dashboard.android.databinding.EventSectionItemBinding
import com.telvolia.srpmodule.android.common.data.event.DocumentsItem

/**
 * Rows of the event list: a String is a date header, a DocumentsItem an event that a tap expands;
 * other elements, such as the total count, are not shown. A loading row may follow the last one.
 */
class EventListAdapter(items: ArrayList<Any>, private val listener: OnCustomItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The rows are copied, so later changes to the constructor's list do not reach the adapter.
     */
    private val rows = ArrayList<Any>()
    /**
     * The HashSet uses DocumentsItem's equals and hashCode, so two equal items share one expanded
     * state.
     */
    private val expanded = HashSet<DocumentsItem>()
    var loadMore = false
        private set

    init {
        add(items)
    }

    class SectionViewHolder(val binding: EventSectionItemBinding) : RecyclerView.ViewHolder(binding.root)
    class EventViewHolder(val binding: EventListItemBinding) : RecyclerView.ViewHolder(binding.root)
    class LoadMoreViewHolder(view: ProgressBar) : RecyclerView.ViewHolder(view)

    fun add(list: List<Any>) {
        /**
         * Example: ["Mon", doc1, 42, doc2] adds three rows; the Int 42 matches neither type and is
         * dropped.
         */
        rows.addAll(list.filter { it is String || it is DocumentsItem })
    }

    fun clear() {
        rows.clear()
        expanded.clear()
        loadMore = false
        notifyDataSetChanged()
    }

    fun showLoadMore(show: Boolean) {
        // A repeated call with the same value returns early, so the loading row is never inserted
        // twice or removed when absent.
        if (show == loadMore) return
        loadMore = show
        // The loading row sits at index rows.size for both insert and remove; with 10 rows it is
        // position 10.
        if (show) notifyItemInserted(rows.size) else notifyItemRemoved(rows.size)
    }

    override fun getItemCount() = rows.size + if (loadMore) 1 else 0

    override fun getItemViewType(position: Int) = when {
        // position equals rows.size only when loadMore adds the extra row, since otherwise the
        // last position is rows.size - 1.
        position == rows.size -> TYPE_LOAD_MORE
        rows[position] is String -> TYPE_SECTION
        else -> TYPE_EVENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_SECTION -> SectionViewHolder(EventSectionItemBinding.inflate(inflater, parent, false))
            TYPE_EVENT -> EventViewHolder(EventListItemBinding.inflate(inflater, parent, false))
            else -> LoadMoreViewHolder(ProgressBar(parent.context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionViewHolder -> holder.binding.eventSectionTitleTextView.text = rows[position] as String
            is EventViewHolder -> {
                val doc = rows[position] as DocumentsItem
                with(holder.binding) {
                    this.doc = doc
                    // isExpanded is recomputed from the set on every bind, so a recycled holder
                    // does not keep the previous row's state.
                    isExpanded = doc in expanded
                    clickListener = View.OnClickListener {
                        // remove returns false when the item is absent, which then triggers add.
                        // The first tap expands the row and the second collapses it.
                        if (!expanded.remove(doc)) expanded.add(doc)
                        // adapterPosition is read at click time rather than captured at bind time,
                        // so it reflects rows inserted or removed since binding.
                        notifyItemChanged(holder.adapterPosition)
                        listener.onItemClick(it, holder.adapterPosition)
                    }
                    // The colour is set only when levelColor is non-null; Color.parseColor throws
                    // IllegalArgumentException for a string it cannot parse.
                    doc.levelColor?.let { titleEventTextView.setTextColor(Color.parseColor(it)) }
                    // Bindings are executed now, so the row holds its values before RecyclerView
                    // measures it.
                    executePendingBindings()
                }
            }
        }
    }

    companion object {
        private const val TYPE_SECTION = 0
        private const val TYPE_EVENT = 1
        private const val TYPE_LOAD_MORE = 2
    }
}
