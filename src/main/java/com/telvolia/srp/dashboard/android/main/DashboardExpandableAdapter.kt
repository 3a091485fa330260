/*
 * Draws one collapsible section of a dashboard menu: a header row with the section title and an
 * expand arrow, followed by indented rows for MenuSecondList and MenuThirdList entries. The
 * section base class asks for the item count, the view holders and the bindings; a collapsed
 * section reports zero items, so its rows disappear. Selection is kept in companion fields shared
 * by every section, so across all sections only the tapped header or row is drawn bold and
 * coloured. Every tap goes through createOnClickListener, which updates that shared state and
 * forwards the view, position and section number to the listener.
 */
package com.telvolia.srp.dashboard.android.main

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.util.sectionadapter.SectionParameters
import com.telvolia.srp.dashboard.android.util.sectionadapter.StatelessSection
import com.telvolia.srpmodule.android.common.data.srpframe.MenuSecondList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuThirdList

/**
 * section is this section's index and is compared with the shared selectedSection. list may mix
 * MenuSecondList and MenuThirdList entries; rows of any other type get no title, style or click
 * listener.
 */
class DashboardExpandableAdapter(
    private val section: Int,
    private val title: String,
    private val list: ArrayList<*>,
    private val listener: OnCustomItemClickListener
) : StatelessSection(
    SectionParameters.builder().itemResourceId(R.layout.dashboard_layer2_item)
        .headerResourceId(R.layout.dashboard_layer1_item)
        .build()
) {

    /**
     * Colours and sizes are resolved once from the application context when the section is built.
     */
    private val selected =
        ContextCompat.getColor(MyApp.instance, R.color.skyBlue)
    private val normal =
        ContextCompat.getColor(MyApp.instance, R.color.white)
    /**
     * Sections start expanded and are toggled only by the expand button or its background.
     */
    private var expanded = true

    private val myContext = MyApp.instance.applicationContext

    private val margin2 : Int =
        myContext.resources.getDimensionPixelSize(R.dimen.layer2_margin_start)
    private val margin3 : Int =
        myContext.resources.getDimensionPixelSize(R.dimen.layer3_margin_start)
    private val lineHeight : Int =
        myContext.resources.getDimensionPixelSize(R.dimen.divide_line_height_image_view)
    private val height: Int =
        myContext.resources.getDimensionPixelSize(R.dimen.list_height_text_view)

    /**
     * Reports zero rows when collapsed, which is how collapsing hides the items.
     */
    override fun getContentItemsTotal(): Int {
        return if(expanded) list.size else 0
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    /**
     * position indexes into list, while adapterPosition is the row's place in the whole
     * RecyclerView. The selection check uses adapterPosition because selectedPosition stores
     * adapter positions.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val itemHolder = holder as ItemViewHolder
        val item = list[position]
        // Each row gets its own params, so its margin shows its own depth.
        val params = RelativeLayout.LayoutParams(WRAP_CONTENT, height)
        val lineParams = RelativeLayout.LayoutParams(MATCH_PARENT, lineHeight)

        // Second-level rows are indented by margin2 and third-level rows by margin3. The margin is
        // applied to both the title and its divider, which is placed below the title.
        val isTypeSecond = item is MenuSecondList
        if(isTypeSecond) {
            val secondList = item as MenuSecondList
            itemHolder.layer2Title.text = secondList.title

            params.setMargins(margin2, 0, 0, 0)
            lineParams.setMargins(margin2, 0, 0, 0)
            lineParams.addRule(RelativeLayout.BELOW, R.id.dashboard_layer2_title_text_view)

            itemHolder.layer2Title.layoutParams = params
            itemHolder.line.layoutParams = lineParams
        } else {
            val isTypeThird = item is MenuThirdList
            if(isTypeThird) {
                val thirdList = item as MenuThirdList
                itemHolder.layer2Title.text = thirdList.title

                params.setMargins(margin3, 0, 0, 0)
                lineParams.setMargins(margin3, 0, 0, 0)
                lineParams.addRule(RelativeLayout.BELOW, R.id.dashboard_layer2_title_text_view)

                itemHolder.layer2Title.layoutParams = params
                itemHolder.line.layoutParams = lineParams
            }
        }

        if(isTypeSecond || item is MenuThirdList) {
            if (section == selectedSection) {
                if (itemHolder.adapterPosition != selectedPosition) {
                    itemHolder.layer2Title.setTypeface(Typeface.DEFAULT)
                    itemHolder.layer2Title.setTextColor(normal)
                } else {
                    itemHolder.layer2Title.setTypeface(Typeface.DEFAULT_BOLD)
                    itemHolder.layer2Title.setTextColor(selected)
                }
            } else {
                itemHolder.layer2Title.setTypeface(Typeface.DEFAULT)
                itemHolder.layer2Title.setTextColor(normal)
            }

            // The last row of the section shows line0 instead of line, so a different divider
            // closes the section.
            if (position == list.size - 1) {
                itemHolder.line0.visibility = View.VISIBLE
                itemHolder.line.visibility = View.GONE
            } else {
                itemHolder.line0.visibility = View.GONE
                itemHolder.line.visibility = View.VISIBLE
            }

            // The listener keeps the adapter position the row had at bind time.
            itemHolder.layer2Title.setOnClickListener(createOnClickListener(itemHolder.adapterPosition))
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {

        val headerHolder = holder as HeaderViewHolder

        // highlight the selected header
        if(section == selectedSection) {
            // A header is highlighted only when its section is selected and its own adapter
            // position is the selected one, so tapping a child row leaves the header plain.
            if (headerHolder.adapterPosition != selectedPosition) {
                headerHolder.layer1Title.setTypeface(Typeface.DEFAULT)
                headerHolder.layer1Title.setTextColor(normal)
            } else {
                headerHolder.layer1Title.setTypeface(Typeface.DEFAULT_BOLD)
                headerHolder.layer1Title.setTextColor(selected)
            }
        } else {
            headerHolder.layer1Title.setTypeface(Typeface.DEFAULT)
            headerHolder.layer1Title.setTextColor(normal)
        }

        // set title
        headerHolder.layer1Title.text = title

        headerHolder.layer1Title.setOnClickListener(createOnClickListener(headerHolder.adapterPosition))

        // The arrow and its background toggle the section only when it has rows; the arrow points
        // up while expanded.
        if(list.isNotEmpty()) {
            headerHolder.expandButton.visibility = View.VISIBLE
            headerHolder.expandButton.setOnClickListener(createOnClickListener(headerHolder.adapterPosition))
            headerHolder.expandBackground.setOnClickListener(createOnClickListener(headerHolder.adapterPosition))
            headerHolder.expandButton.setBackgroundResource(if(expanded) R.drawable.list_arrow_up_normal else R.drawable.list_arrow_down_normal)
        } else {
            // INVISIBLE keeps the header's layout the same for empty sections.
            headerHolder.expandButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Holds the header title, the arrow button and the frame around it, which also toggles
     * expansion.
     */
    private inner class HeaderViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        val layer1Title : TextView = rootView.findViewById(R.id.dashboard_layer1_title_text_view)
        val expandButton : ImageButton = rootView.findViewById(R.id.dashboard_expand_image_button)
        val expandBackground : FrameLayout = rootView.findViewById(R.id.dashboard_expand_background_frame_layout)
    }

    /**
     * Holds a row's title and its two dividers, only one of which is shown at a time.
     */
    private inner class ItemViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        val layer2Title : TextView
                = rootView.findViewById(R.id.dashboard_layer2_title_text_view)

        val line : ImageView = rootView.findViewById(R.id.dashboard_divide_line)
        val line0 : ImageView = rootView.findViewById(R.id.dashboard_divide_line0)
    }

    /**
     * Links the two adjustments in an expand click, so the count removed before the toggle is
     * added back after it.
     */
    private var updateSize = false

    /**
     * When a section above the selected one changes size, expand clicks keep selectedPosition on
     * the same row by subtracting the old row count before the toggle and adding the new count
     * after it. E.g. with selectedPosition 10, collapsing 3 rows above gives 10 - 3 + 0 = 7, and
     * expanding them again gives 7 - 0 + 3 = 10. Title clicks make this section and position the
     * selection before notifying the listener.
     */
    private fun createOnClickListener(position: Int): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                when(view.id) {
                    R.id.dashboard_expand_image_button,
                    R.id.dashboard_expand_background_frame_layout -> {
                        // update selectedPosition
                        if(selectedPosition >= 0 && !updateSize && section < selectedSection) {
                            val count = getContentItemsTotal()
                            if(count >= 0) {
                                updateSize = true
                                selectedPosition -= count
                            }
                        }

                        // The listener is called between the two adjustments, after expanded has
                        // flipped.
                        expanded = !expanded
                        listener.onItemClick(view, position, section)

                        // update selectedPosition
                        if(selectedPosition >= 0 && updateSize && section < selectedSection) {
                            updateSize = false
                            selectedPosition += getContentItemsTotal()
                        }
                    }
                    // Header title and row title taps are handled the same way.
                    R.id.dashboard_layer1_title_text_view -> {
                        selectedSection = section
                        selectedPosition = position

                        listener.onItemClick(view, position, section)
                    }
                    R.id.dashboard_layer2_title_text_view -> {
                        selectedSection = section
                        selectedPosition = position

                        listener.onItemClick(view, position, section)
                    }
                }

            }

        }
    }

    companion object {
        private const val TAG = "ExpandableAdapter"
        private const val DEBUG = false
        /**
         * Shared by all sections. -1 means nothing is selected, which also turns off the position
         * adjustment in expand clicks.
         */
        var selectedSection = -1
        var selectedPosition = -1
        var sectionSize = 0
    }

}
