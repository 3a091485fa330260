/*
 * Renders group names in a RecyclerView and marks one row as chosen with a check image and a bold
 * sky-blue title, hiding the divider under the last row. The chosen index lives in a companion
 * field, so every instance of this adapter shares it, and it keeps its value between dialogs
 * unless callers set it before attaching the adapter. A row tap redraws the old and new rows and
 * reports the index to the listener.
 */
package com.telvolia.srp.dashboard.android.main

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.databinding.GroupListItemBinding

class GroupListAdapter(private val items: ArrayList<String>,
                       private val listener: OnCustomItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val DEBUG = false
        private const val TAG = "GroupListAdapter"

        /**
         * Index of the highlighted row. It starts at 0, so the first row is marked unless a caller
         * sets it.
         */
        var selectedPosition = 0
    }

    /**
     * Colours are resolved once per adapter from the application context, not on every bind.
     */
    private val selected = ContextCompat.getColor(MyApp.instance, R.color.skyBlue)
    private val normal = ContextCompat.getColor(MyApp.instance, R.color.white)

    //Listener
    private fun createOnClickListener(position: Int):View.OnClickListener {
        return View.OnClickListener {
            // The old row is refreshed before the index moves, so its rebind sees it is no longer
            // chosen. For example, tapping row 3 while row 1 is chosen redraws 1 as normal and 3
            // as highlighted.
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            listener.onItemClick(it, position)
            notifyItemChanged(position)
        }
    }

    //ViewHolder
    inner class ContentViewHolder(private val binding: GroupListItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bindGroupList(title: String, listener: View.OnClickListener){
            binding.clickListener = listener
            //set data
            binding.name = title
            //set selected
            if (adapterPosition == selectedPosition) {
                binding.groupListSelectImageView.visibility = View.VISIBLE
                binding.groupListTitleTextView.setTypeface(null, Typeface.BOLD)
                binding.groupListTitleTextView.setTextColor(selected)
            } else {
                binding.groupListSelectImageView.visibility = View.GONE
                binding.groupListTitleTextView.setTypeface(null, Typeface.NORMAL)
                binding.groupListTitleTextView.setTextColor(normal)
            }

            //end divide line
            if(adapterPosition == items.size-1){
                // INVISIBLE keeps the divider's space, so the last row stays the same height as
                // the others.
                binding.dashboardDivideLine.visibility = View.INVISIBLE
            }else{
                binding.dashboardDivideLine.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        return if (items.isEmpty()) 0
        else items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = GroupListItemBinding.inflate(LayoutInflater.from(parent.context))
        return ContentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = items[position]
        val item = holder as ContentViewHolder
        // The click listener captures this bind's position, so a new one is made on each bind.
        item.bindGroupList(content, createOnClickListener(position))
    }

}
