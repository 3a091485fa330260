/*
 * Renders a mixed list in which String items become section headers and SSOSRPList items become
 * selectable rows, highlighting the row at selectedPosition. A row tap moves selectedPosition,
 * rebinds the old and new rows and forwards the position to the listener. selectedPosition sits in
 * the companion object, so every adapter instance shares it, and SRPListActivity also sets and
 * reads it.
 */
package com.telvolia.srp.dashboard.android

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telvolia.srp.dashboard.android.main.OnCustomItemClickListener
import com.telvolia.srpmodule.android.common.data.srpframe.SSOSRPList

class SRPListAdapter(private val items: ArrayList<Any>, private val listener: OnCustomItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Colors are resolved once at construction from the application instance, which requires
     * MyApp.onCreate to have run.
     */
    private val selected = ContextCompat.getColor(MyApp.instance, R.color.skyBlue)
    private val normal = ContextCompat.getColor(MyApp.instance, R.color.white)

    /**
     * The position is captured when the row is bound. Notifying the previous position first
     * repaints the old row as unselected, then the new one as selected; e.g. moving from 1 to 2
     * rebinds both rows.
     */
    private fun createOnClickListener(position: Int): View.OnClickListener {
        return View.OnClickListener {
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(selectedPosition)
            listener.onItemClick(it, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any non-String item gets the content type, which matches the holder casts in
        // onBindViewHolder.
        return if (items[position] is String) TYPE_SECTION else TYPE_CONTENT
    }

    override fun getItemCount(): Int {
        return if (items.isNotEmpty()) {
            items.size
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_CONTENT -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.srp_frame_list_item, parent, false)
                ContentViewHolder(v)
            }
            TYPE_SECTION -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.srp_frame_list_title, parent, false)
                SectionViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.srp_frame_list_item, parent, false)
                ContentViewHolder(v)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Items that are neither String nor SSOSRPList are left unbound.
        when (val any = items[position]) {
            is String -> {
                val sectionHolder = holder as SectionViewHolder
                sectionHolder.title.text = any
            }
            is SSOSRPList -> {
                val contentViewHolder = holder as ContentViewHolder
                contentViewHolder.title.text = any.getSrpAndName()
                // The selected row gets the highlight color and a visible check button. Other rows
                // use INVISIBLE rather than GONE, so they keep the button's space.
                if (position == selectedPosition) {
                    contentViewHolder.title.setTextColor(selected)
                    contentViewHolder.select.visibility = View.VISIBLE
                } else {
                    contentViewHolder.title.setTextColor(normal)
                    contentViewHolder.select.visibility = View.INVISIBLE
                }
                // The listener is rebuilt on each bind so the captured position matches the row's
                // current item.
                contentViewHolder.itemView.setOnClickListener(createOnClickListener(position))
            }
        }
    }

    internal inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.srp_frame_list_item_title_text_view)
        val select: ImageButton = itemView.findViewById(R.id.srp_frame_list_item_select_button)
    }

    internal inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.srp_frame_list_title_text_view)
    }

    companion object {
        private const val DEBUG = false
        private const val TAG = "SRPListAdapter"
        private const val TYPE_SECTION = 0
        private const val TYPE_CONTENT = 1

        /**
         * -1 means no selection. The value outlives any single adapter because it lives in the
         * companion.
         */
        var selectedPosition = -1
    }
}
