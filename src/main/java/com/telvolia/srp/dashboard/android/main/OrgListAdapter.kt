/*
 * Shows UserRole names in a list with one highlighted row, in one of two layouts chosen by
 * frameSetting. The highlighted position lives in the companion object, so every OrgListAdapter
 * instance shares it, and it is kept when a new adapter is created. With frameSetting true, the
 * row's orgList and background buttons take clicks. Otherwise orgList is hidden, orgSelect marks
 * the selected row, and the whole row is clickable. A click moves the selection, rebinds the old
 * and new rows, and then tells the listener.
 */
package com.telvolia.srp.dashboard.android.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srpmodule.android.common.data.user.UserRole

class OrgListAdapter(
    private val items: ArrayList<UserRole>,
    private val frameSetting: Boolean,
    private val listener: OnCustomItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both colors are resolved once, when the adapter is built, from MyApp.instance rather than
     * from a view's context.
     */
    private val selected = ContextCompat.getColor(MyApp.instance, R.color.skyBlue)
    private val normal = ContextCompat.getColor(MyApp.instance, R.color.white)

    companion object {
        private const val TAG = "OrgListAdapter"
        private const val DEBUG = false
        // Shared by all OrgListAdapter instances; NO_POSITION (-1) means no row is highlighted
        // yet.
        var selectedPosition = RecyclerView.NO_POSITION
    }

    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.org_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ViewHolder
        // In this branch orgSelect's visibility is never set, so it keeps whatever the layout or a
        // recycled view gave it.
        if (frameSetting) {
            if (position == selectedPosition) {
                itemHolder.title.setTextColor(selected)
            } else {
                itemHolder.title.setTextColor(normal)
            }

            itemHolder.title.text = items[position].name
            // Both buttons get the same handler, so a tap on either one selects the row.
            itemHolder.orgList.setOnClickListener(createOnClickListener(position))
            itemHolder.orgListBackground.setOnClickListener(createOnClickListener(position))
        } else {
            // Only the select-marker layout uses the row itself as the click target, so the list
            // button is removed.
            itemHolder.orgList.visibility = View.GONE
            if (position == selectedPosition) {
                itemHolder.title.setTextColor(selected)
                itemHolder.orgSelect.visibility = View.VISIBLE
            } else {
                itemHolder.title.setTextColor(normal)
                itemHolder.orgSelect.visibility = View.GONE
            }

            itemHolder.title.text = items[position].name
            itemHolder.itemView.setOnClickListener(createOnClickListener(position))
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.org_list_title_text_view)
        val orgList = itemView.findViewById<ImageButton>(R.id.org_list_button)
        val orgSelect = itemView.findViewById<ImageButton>(R.id.org_select_button)
        val orgListBackground =
            itemView.findViewById<ImageButton>(R.id.org_list_background_button)
    }

    private fun createOnClickListener(position: Int): View.OnClickListener {

        return View.OnClickListener { v ->
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(selectedPosition)
            // The listener is called after the selection has already changed, so it sees the new
            // selectedPosition.
            listener.onItemClick(view = v, position = position)
        }
    }
}
