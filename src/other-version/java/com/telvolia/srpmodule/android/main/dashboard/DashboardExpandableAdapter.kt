/*
 * Renders one collapsible section of a dashboard menu inside a sectioned RecyclerView. The section
 * is a header row with a title and an expand arrow, followed by one indented row per list element,
 * but only while it is expanded. Colours, margins and row heights are read from resources once at
 * construction and reused on every bind. The selection is held in companion fields shared by every
 * instance, so each section's bind compares its own section number and adapter position against
 * the same selectedSection and selectedPosition. Clicks go through createOnClickListener, which
 * updates that shared selection, flips expanded and reports to the listener.
 */
package com.telvolia.srpmodule.android.main.dashboard

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telvolia.srpmodule.android.R
import com.telvolia.srpmodule.android.SRPModule
import com.telvolia.srpmodule.android.common.data.srpframe.MenuSecondList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuThirdList
import com.telvolia.srpmodule.android.common.util.OnCustomItemClickListener
import com.telvolia.srpmodule.android.common.util.sectionadapter.SectionParameters
import com.telvolia.srpmodule.android.common.util.sectionadapter.StatelessSection

/**
 * Header and item layouts come from the parameters given to StatelessSection. When context is
 * null, every resource field stays null, so each styling step guarded by let is skipped.
 */
class DashboardExpandableAdapter(
    private val section: Int,
    private val title: String,
    private val list: ArrayList<*>,
    private val listener: OnCustomItemClickListener,
    context: Context? = SRPModule.application?.applicationContext
) : StatelessSection(SectionParameters.builder().itemResourceId(R.layout.item_dashboard_layer2).headerResourceId(R.layout.item_dashboard_layer1).build()) {

    companion object {
        private const val DEBUG = false

        private const val TAG = "ExpandableAdapter"
        /**
         * Shared across all instances: the selected section index and the adapter-wide position of
         * the selected row, or -1 for no selection. A header or item is highlighted only when both
         * match.
         */
        var selectedSection: Int = -1
        var selectedPosition: Int = -1
        var sectionSize: Int = 0
    }

    /**
     * Drives getContentItemsTotal and is flipped by every header click, so the section starts
     * collapsed with zero rows.
     */
    var expanded: Boolean = false
    /**
     * Set between the two selectedPosition adjustments in a header click, so the subtraction and
     * the re-addition stay paired.
     */
    private var updateSize: Boolean = false
    private var selected: Int? = null
    private var normal: Int? = null
    private var margin2: Int? = null
    private var margin3: Int? = null
    private var lineHeight: Int? = null
    private var height: Int? = null
    private var params: RelativeLayout.LayoutParams? = null
    private var lineParams: RelativeLayout.LayoutParams? = null

    init {
        if (context != null) {
            with(context) {
                selected = ContextCompat.getColor(this, R.color.skyBlue)
                normal = ContextCompat.getColor(this, R.color.white)
                margin2 = resources.getDimensionPixelSize(R.dimen.layer2_margin_start)
                margin3 = resources.getDimensionPixelSize(R.dimen.layer3_margin_start)
                lineHeight = resources.getDimensionPixelSize(R.dimen.divide_line_height_image_view)
                height = resources.getDimensionPixelSize(R.dimen.list_height_text_view)
            }
            // Initial params only; onBindItemViewHolder replaces both on each bind.
            height?.let { params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, it) }
            lineHeight?.let { lineParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, it) }
        }
    }

    override fun getContentItemsTotal(): Int {
        // A collapsed section reports zero rows, so only its header is shown.
        return if (expanded) list.size else 0
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = holder as ItemViewHolder
        // position is relative to this section's rows, while adapterPosition below is
        // adapter-wide; the list is indexed with the former.
        val data = list[position]
        // Each row gets its own params, so its margin shows its own depth.
        height?.let { params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, it) }
        lineHeight?.let { lineParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, it) }


        // Second- and third-level rows share one layout and differ only in the start margin
        // applied to both title and divider. An element of any other type leaves the holder's
        // views as they were and gets no click listener.
        val isMenuSecondList = data is MenuSecondList
        if (isMenuSecondList) {
            itemViewHolder.layer2Title.text = (data as MenuSecondList).title

            margin2?.let {
                params?.setMargins(it, 0, 0, 0)
                lineParams?.setMargins(it, 0, 0, 0)
            }

            // Places the divider under the title in the RelativeLayout.
            lineParams?.addRule(RelativeLayout.BELOW, R.id.dashboard_layer2_title_text_view)

            itemViewHolder.layer2Title.layoutParams = params
            itemViewHolder.line.layoutParams = lineParams



        } else if (data is MenuThirdList) {
            itemViewHolder.layer2Title.text = data.title

            margin3?.let {
                params?.setMargins(it, 0, 0, 0)
                lineParams?.setMargins(it, 0, 0, 0)
            }

            lineParams?.addRule(RelativeLayout.BELOW, R.id.dashboard_layer2_title_text_view)

            itemViewHolder.layer2Title.layoutParams = params
            itemViewHolder.line.layoutParams = lineParams
        }

        if (isMenuSecondList || data is MenuThirdList) {
            if (section == selectedSection) {
                // Compares adapter-wide positions; header clicks store adapter positions too, so a
                // header and its rows share one position space.
                if (itemViewHolder.adapterPosition != selectedPosition) {
                    itemViewHolder.layer2Title.typeface = Typeface.DEFAULT
                    normal?.let { itemViewHolder.layer2Title.setTextColor(it) }
                } else {
                    itemViewHolder.layer2Title.typeface = Typeface.DEFAULT_BOLD
                    selected?.let { itemViewHolder.layer2Title.setTextColor(it) }
                }
            } else {
                itemViewHolder.layer2Title.typeface = Typeface.DEFAULT
                normal?.let { itemViewHolder.layer2Title.setTextColor(it) }
            }

        // 假設自己是第二起中的最後一個,就顯示 holder.line0
            if (position == (list.size - 1)) {
                itemViewHolder.line0.visibility = View.VISIBLE
                itemViewHolder.line.visibility = View.GONE
            } else {
                itemViewHolder.line0.visibility = View.GONE
                itemViewHolder.line.visibility = View.VISIBLE
            }

            // The position is captured at bind time and becomes selectedPosition when this row is
            // clicked.
            itemViewHolder.contentView.setOnClickListener(createOnClickListener(itemViewHolder.adapterPosition))
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerViewHolder = holder as HeaderViewHolder
        // Same rule as the rows: the header is bold and coloured only when its section is selected
        // and the selected position is the header's own.
        if (section == selectedSection) {
            if (headerViewHolder.adapterPosition != selectedPosition) {
                headerViewHolder.layer1Title.typeface = Typeface.DEFAULT
                normal?.let { headerViewHolder.layer1Title.setTextColor(it) }
            } else {
                headerViewHolder.layer1Title.typeface = Typeface.DEFAULT_BOLD
                selected?.let { headerViewHolder.layer1Title.setTextColor(it) }
            }
        } else {
            headerViewHolder.layer1Title.typeface = Typeface.DEFAULT
            normal?.let { headerViewHolder.layer1Title.setTextColor(it) }
        }
        headerViewHolder.layer1Title.text = title
        headerViewHolder.contentView.setOnClickListener(createOnClickListener(headerViewHolder.adapterPosition))

        // An empty list has nothing to expand, so the arrow is hidden. Otherwise the arrow shows
        // up when expanded and down when collapsed.
        if (list.isNotEmpty()) {
            headerViewHolder.expandButton.visibility = View.VISIBLE
            headerViewHolder.expandButton.setOnClickListener(createOnClickListener(headerViewHolder.adapterPosition))
            headerViewHolder.expandBackground.setOnClickListener(createOnClickListener(headerViewHolder.adapterPosition))
            headerViewHolder.expandButton.setBackgroundResource(if (expanded) R.drawable.list_arrow_up_normal else R.drawable.list_arrow_down_normal)
        } else {
            headerViewHolder.expandButton.visibility = View.INVISIBLE
            // A recycled header must not toggle the section it was bound to before.
            headerViewHolder.expandBackground.setOnClickListener(null)
        }
    }

    /**
     * Builds a listener bound to one adapter position. The same listener serves header layout,
     * expand button, expand background and item rows, and dispatches by view id.
     */
    private fun createOnClickListener(position: Int): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v!!.id) {
                    R.id.dashboard_layer1_title_text_view, R.id.dashboard_layer1_relative_layout, R.id.dashboard_expand_image_button, R.id.dashboard_expand_background_frame_layout -> {
                        // Only title or layout clicks change the selection; an arrow or background
                        // click toggles without selecting. A title or layout click therefore
                        // reaches the listener twice: once here and once after the toggle.
                        if (v.id == R.id.dashboard_layer1_title_text_view || v.id == R.id.dashboard_layer1_relative_layout) {
                            selectedSection = section
                            selectedPosition = position
                            listener.onItemClick(v, position, section)
                        }
                        // A selection in a later section shifts by this section's item count while it toggles
                        if (selectedPosition >= 0 && !updateSize && section < selectedSection && getContentItemsTotal() >= 0) {
                            updateSize = true
                            selectedPosition -= getContentItemsTotal()
                        }

                        expanded = !expanded
                        listener.onItemClick(v, position, section)

                        // Runs after the toggle, so the item count added back is the new one.
                        if (selectedPosition >= 0 && updateSize && section < selectedSection) {
                            updateSize = false
                            selectedPosition += getContentItemsTotal()
                        }
                    }
                    // Item rows only select and report; they never toggle expansion.
                    R.id.dashboard_layer2_relative_layout -> {
                        selectedSection = section
                        selectedPosition = position
                        listener.onItemClick(v, position, section)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Holder for the header layout; its view ids are the ones createOnClickListener dispatches on.
     */
    private inner class HeaderViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val contentView: RelativeLayout = rootView.findViewById(R.id.dashboard_layer1_relative_layout)
        val layer1Title: TextView = rootView.findViewById(R.id.dashboard_layer1_title_text_view)
        val expandButton: ImageButton = rootView.findViewById(R.id.dashboard_expand_image_button)
        val expandBackground: FrameLayout = rootView.findViewById(R.id.dashboard_expand_background_frame_layout)
    }

    /**
     * Holder for item rows: line is the divider between rows, and line0 is shown instead of it
     * under the last row.
     */
    private inner class ItemViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val contentView: RelativeLayout = rootView.findViewById(R.id.dashboard_layer2_relative_layout)
        val layer2Title: TextView = rootView.findViewById(R.id.dashboard_layer2_title_text_view)
        val line: ImageView = rootView.findViewById(R.id.dashboard_divide_line)
        val line0: ImageView = rootView.findViewById(R.id.dashboard_divide_line0)
    }

}
