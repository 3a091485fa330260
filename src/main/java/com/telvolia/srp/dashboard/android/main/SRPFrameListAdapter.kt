/*
 * Lists SRPFrame entries by srpName and marks one selected row with a color and a visible select
 * button. Items are typed Any, and only SRPFrame elements are bound. Any other element gets no
 * title, colors or click handler, so its row shows what the recycled view last held. The selected
 * position sits in its own companion object, separate from OrgListAdapter's, so all instances of
 * this adapter share it. A row click updates that position, rebinds both affected rows and then
 * calls the listener.
 */
package com.telvolia.srp.dashboard.android.main

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srpmodule.android.common.data.srpframe.SRPFrame

class SRPFrameListAdapter(
    private val items: Array<Any>,
    private val listener: OnCustomItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val selected = ContextCompat.getColor(MyApp.instance, R.color.skyBlue)
    private val normal = ContextCompat.getColor(MyApp.instance, R.color.white)

    companion object {
        private const val TAG = "SRPFrameListAdapter"
        private const val DEBUG = false
        // Shared by every SRPFrameListAdapter; NO_POSITION means nothing is selected.
        var selectedPosition = RecyclerView.NO_POSITION
    }

    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.srp_frame_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ViewHolder

        // The when has no else branch, so elements that are not SRPFrame are skipped without
        // error.
        when (val item = items[position]) {
            is SRPFrame -> {
                Log.d(TAG, "item $item")
                itemHolder.title.text = item.srpName
                if (position == selectedPosition) {
                    itemHolder.title.setTextColor(selected)
                    itemHolder.select.visibility = View.VISIBLE
                } else {
                    itemHolder.title.setTextColor(normal)
                    // INVISIBLE keeps the button's space in the layout, unlike GONE, which frees
                    // it.
                    itemHolder.select.visibility = View.INVISIBLE
                }
                itemHolder.itemView.setOnClickListener(createOnClickListener(position))
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.srp_frame_list_item_title_text_view)
        val select =
            itemView.findViewById<ImageButton>(R.id.srp_frame_list_item_select_button)
    }

    private fun createOnClickListener(position: Int): View.OnClickListener {

        return View.OnClickListener { v ->
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(selectedPosition)
            listener.onItemClick(view = v, position = position)
        }
    }

}
