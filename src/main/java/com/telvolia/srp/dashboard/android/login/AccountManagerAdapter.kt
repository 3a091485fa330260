/*
 * Displays saved accounts in a RecyclerView, one row per User showing its name and url. The list
 * passed in is copied into the mutable users list, and both the row count and binding read from
 * that copy. The selected row is tracked by a position held in the companion object, which every
 * instance of the adapter shares. Binding paints that row black and all the others grey-black.
 */
package com.telvolia.srp.dashboard.android.login

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.main.OnCustomItemClickListener

class AccountManagerAdapter(
        items: List<Any>,
        private val listener: OnCustomItemClickListener? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is a copy of the constructor list, and changes to it need a matching notify call before
     * the rows redraw.
     */
    var users: MutableList<Any> = items.toMutableList()

    /**
     * These colours are resolved once at construction from the application instance, so
     * MyApp.instance must already be set when an adapter is created.
     */
    private val black = ContextCompat.getColor(MyApp.instance, R.color.black)
    private val greyBlack = ContextCompat.getColor(MyApp.instance, R.color.greyBlack)

    companion object {
        private const val DEBUG = false
        private const val TAG = "AccountManagerAdapter"
        // Because it lives in the companion, this position keeps its value across adapter
        // instances. NO_POSITION matches no row, so every row stays grey-black.
        var selectedPosition = RecyclerView.NO_POSITION
    }

    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item: ConstraintLayout = itemView.findViewById(R.id.account_manager_item_constraintLayout)
        val email: TextView = itemView.findViewById(R.id.account_manager_email_text_view)
        val url: TextView = itemView.findViewById(R.id.account_manager_url_text_view)
    }

    override fun getItemCount() = users.let { if (it.isNotEmpty()) it.size else 0 }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.account_manager_item, parent, false)
        return ContentViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each bind recomputes the background, so a recycled view that was selected before gets
        // its colour reset here.
        val obj = users[position]

        // Bind Content
        if (obj is User) {
            val vh = holder as ContentViewHolder
            try {
                vh.email.text = obj.name
                vh.url.text = obj.url
            } catch (e: Exception) {
                Log.e(TAG, e.printStackTrace().toString())
            }
            if (position == selectedPosition) {
                vh.item.setBackgroundColor(black)
            } else vh.item.setBackgroundColor(greyBlack)
        }
    }

    private fun createOnClickListener(position: Int): View.OnClickListener {
        return View.OnClickListener {
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(selectedPosition)
            if (listener != null) {
                listener.onItemClick(it, position)
            }
        }
    }
}
