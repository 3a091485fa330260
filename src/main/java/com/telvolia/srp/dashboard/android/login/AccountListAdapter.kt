/*
 * Shows stored accounts in a RecyclerView and marks one row as chosen. For each `User` row it
 * shows the lowercased first letter of the name in a circle, then the name and the url. The chosen
 * index lives in the companion object, so every adapter instance shares it. A tap redraws the old
 * and the new row, then passes the position to the listener.
 */
package com.telvolia.srp.dashboard.android.login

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
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.main.OnCustomItemClickListener

class AccountListAdapter(
    private val items: List<Any>,
    private val listener: OnCustomItemClickListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "AccountListAdapter"
        private const val DEBUG = false

        /**
         * -1 means no row is chosen. The fragment sets it back to -1 each time it builds a new
         * adapter, because an index left from an older list would point at the wrong account.
         */
        var selectedPosition = -1
    }

    /**
     * Both colours are resolved once from the application context: skyBlue for the chosen row's
     * name, white for every other row.
     */
    private val selected = ContextCompat.getColor(MyApp.instance, R.color.skyBlue)
    private val white = ContextCompat.getColor(MyApp.instance, R.color.white)

    override fun getItemCount() = if(!items.isNullOrEmpty()) items.size else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.account_list_item, parent, false)
        return ContentViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Items that are not `User` are left unbound, so their holder keeps whatever it showed
        // last.
        val user = items[position]
        if(user is User) {
            holder as ContentViewHolder
            try {
                // An empty name gives an empty initial.
                holder.abbrName.text = user.name.take(1).toLowerCase()
                holder.email.text = user.name
                holder.url.text = user.url
            } catch (e: Exception) {
                Log.e(TAG, e.printStackTrace().toString())
            }
            // Both branches set all three views. Holders are recycled, so a row that skipped any
            // of them could keep the look of an earlier chosen row.
            if(position == selectedPosition) {
                holder.select.visibility = View.VISIBLE
                holder.abbrName.setBackgroundResource(R.drawable.name_circle_select)
                holder.email.setTextColor(selected)
            } else {
                holder.select.visibility = View.INVISIBLE
                holder.abbrName.setBackgroundResource(R.drawable.name_circle_normal)
                holder.email.setTextColor(white)
            }
            // The listener captures the position at bind time; each rebind replaces it.
            holder.itemView.setOnClickListener(createOnClickListener(position))
        }
    }

    /**
     * Example: row 2 is chosen and row 5 is tapped. Row 2 is redrawn plain, the index becomes 5,
     * row 5 is redrawn highlighted, and then the listener gets the view and 5.
     */
    private fun createOnClickListener(position: Int): View.OnClickListener = View.OnClickListener { v ->
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
        listener.onItemClick(v, position)
    }

    inner class ContentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The `!!` on each lookup makes a layout without these ids fail when the holder is built,
         * not later during binding.
         */
        val abbrName = itemView.findViewById<TextView>(R.id.account_list_name_abbr_text_view)!!
        val email = itemView.findViewById<TextView>(R.id.account_list_email_text_view)!!
        val url = itemView.findViewById<TextView>(R.id.account_list_url_text_view)!!
        val select = itemView.findViewById<ImageButton>(R.id.account_list_select_button)!!
    }
}
