/*
 * Lists language names, each with a translated label under it, and marks one as chosen with a
 * sky-blue title and a check image. Both lists are read by the same index. The chosen index is a
 * companion field shared by every instance. A row tap moves the selection, redraws the two
 * affected rows and reports the index to the listener.
 */
package com.telvolia.srp.dashboard.android.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R

/**
 * translate must hold at least as many entries as items, or binding a row throws
 * IndexOutOfBoundsException.
 */
class LanguageListAdapter (private val items: ArrayList<String>, private val translate:ArrayList<String>, private val listener: OnCustomItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val DEBUG = false
        private const val TAG = "LanguageListAdapter"

        var selectedPosition = 0
    }

    private val selected = ContextCompat.getColor(MyApp.instance, R.color.skyBlue)
    private val normal = ContextCompat.getColor(MyApp.instance, R.color.white)


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.language_list_title_text_view)
        val content: TextView = itemView.findViewById(R.id.language_list_content_text_view)
        // This shares its name with the adapter's selected colour. In onBindViewHolder,
        // item.selected is this image and a bare selected is the colour.
        val selected: ImageView = itemView.findViewById(R.id.language_list_select_image_view)

    }

    override fun getItemCount(): Int {
        return if (items.isEmpty()) 0
        else items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.language_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as ViewHolder
        val content = items[position]
        item.title.text = content

        item.content.text = translate[position]

        // selected
        if(position == selectedPosition){
            item.title.setTextColor(selected)
            item.selected.visibility = View.VISIBLE
        }else{
            item.title.setTextColor(normal)
            item.selected.visibility = View.GONE
        }

        // set container listener
        item.itemView.setOnClickListener {
            val oldPosition = selectedPosition
            selectedPosition = position
            //notify data changed
            notifyItemChanged(selectedPosition)
            // If the same row is tapped again, both calls refresh that one row.
            notifyItemChanged(oldPosition)
            listener.onItemClick(it, position, 0)
        }
    }
}
