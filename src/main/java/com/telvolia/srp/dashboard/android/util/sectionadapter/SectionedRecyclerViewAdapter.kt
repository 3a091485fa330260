package com.telvolia.srp.dashboard.android.util.sectionadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter that lays its sections one after the other. */
class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sections = ArrayList<StatelessSection>()

    /**
     * Nothing is notified here; the list shows new sections only after a notify call.
     */
    fun addSection(section: StatelessSection) {
        sections.add(section)
    }

    fun removeAllSections() = sections.clear()

    /** The section at a list position and the position's offset from the section's first row. */
    private fun locate(position: Int): Pair<Int, Int> {
        // Sections of 3 and 4 rows: position 5 falls in section 1 at offset 2.
        var start = 0
        sections.forEachIndexed { index, section ->
            val end = start + section.getSectionItemsTotal()
            if (position in start until end) return Pair(index, position - start)
            start = end
        }
        // Reached for a negative position or one at or past getItemCount().
        throw IndexOutOfBoundsException("Invalid position $position")
    }

    /** The item's position inside its section; a header gives RecyclerView.NO_POSITION. */
    fun getPositionInSection(position: Int): Int {
        val (index, offset) = locate(position)
        // In a headed section the header holds offset 0, so items start at offset 1.
        return if (sections[index].hasHeader) offset - 1 else offset
    }

    override fun getItemCount() = sections.sumOf { it.getSectionItemsTotal() }

    /** Two view types a section: 2 * index for its header, 2 * index + 1 for its items. */
    override fun getItemViewType(position: Int): Int {
        val (index, offset) = locate(position)
        // Section 2 with a header: its header is type 4, its items type 5.
        return 2 * index + if (sections[index].hasHeader && offset == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The type encodes the section index, so sections must not be reordered between
        // getItemViewType and this call.
        val section = sections[viewType / 2]
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType % 2 == 0) {
            // Even types come only from headed sections, so headerResourceId is set here.
            section.getHeaderViewHolder(inflater.inflate(section.parameters.headerResourceId!!, parent, false))
        } else {
            section.getItemViewHolder(inflater.inflate(section.parameters.itemResourceId, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (index, offset) = locate(position)
        val section = sections[index]
        if (section.hasHeader && offset == 0) section.onBindHeaderViewHolder(holder)
        else section.onBindItemViewHolder(holder, if (section.hasHeader) offset - 1 else offset)
    }
}
