/*
 * Builds the sectioned dashboard menu. Each section list that starts with a MenuList becomes one
 * DashboardExpandableAdapter section holding its MenuSecondList and MenuThirdList entries. The
 * nested RecyclerView is then set up to show fragment.sectionAdapter. Clicking a first- or
 * second-layer title passes a list to parseDashboardLayer; if a dashboard url is then selected,
 * the list button is selected and the list background is hidden.
 */
package com.telvolia.srp.dashboard.android.main

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srpmodule.android.common.data.srpframe.MenuList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuSecondList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuThirdList

internal class DrawDashboardListRunnable(private val fragment: DashboardFragment, private val sections: List<*>) :
    Runnable {
    override fun run() {
        try {
            // Holds the last section index, for example 4 for 5 sections. The count includes
            // sections that are skipped below.
            DashboardExpandableAdapter.sectionSize = sections.size - 1
            // dashboardNestedList is rebuilt here with one entry per accepted section, in section
            // order.
            fragment.dashboardNestedList.clear()
            for (i in sections.indices) {
                (sections[i] as ArrayList<*>).let { list ->
                    if (list.size > 0 && list[0] is MenuList) {
                        // Second and third level entries of this section
                        val secondList: ArrayList<Any> = arrayListOf()
                        // MenuList entries, including the header at index 0, are left out; the
                        // header's title names the section instead.
                        for (j in list.indices) {
                            if (list[j] is MenuSecondList || list[j] is MenuThirdList) secondList.add(list[j] as Any)
                        }
                        // Empty sections and those not starting with a MenuList add nothing, so
                        // indexes in this list can differ from i.
                        fragment.dashboardNestedList.add(secondList)
                        // The raw index i is the section number, and the click listener uses it to
                        // index sections.
                        val layer = DashboardExpandableAdapter(i,
                            (list[0] as MenuList).title.orEmpty(),
                            secondList,
                            object : OnCustomItemClickListener {
                                override fun onItemClick(v: View?, position: Int, section: Int) {
                                    when (v?.id) {
                                        R.id.dashboard_layer1_title_text_view -> {
                                            // Converts the adapter-wide position to a position
                                            // within the clicked section. First-layer clicks parse
                                            // the whole section list, including its MenuList
                                            // header.
                                            val pos: Int = fragment.sectionAdapter.getPositionInSection(position)
                                            fragment.parseDashboardLayer(sections[section] as ArrayList<*>, pos)
                                            // Checked after parsing, so it reflects this click's
                                            // layer.
                                            if (!fragment.selectedDashboardUrl.isNullOrEmpty()) {
                                                fragment.requireView()
                                                    .findViewById<ImageButton>(R.id.dashboard_list_button).isSelected =
                                                    true
                                                fragment.requireView()
                                                    .findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility =
                                                    View.INVISIBLE
                                            }
                                        }
                                        R.id.dashboard_layer2_title_text_view -> {
                                            val pos: Int = fragment.sectionAdapter.getPositionInSection(position)
                                            // Second-layer clicks parse only this section's second
                                            // and third level entries.
                                            fragment.parseDashboardLayer(secondList, pos)
                                            if (!fragment.selectedDashboardUrl.isNullOrEmpty()) {
                                                fragment.requireView()
                                                    .findViewById<ImageButton>(R.id.dashboard_list_button).isSelected =
                                                    true
                                                fragment.requireView()
                                                    .findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility =
                                                    View.INVISIBLE
                                            }
                                        }
                                    }
                                    // Redraws all sections after any click, including clicks on
                                    // views that match neither id.
                                    fragment.sectionAdapter.notifyDataSetChanged()
                                }
                            })
                        fragment.sectionAdapter.addSection(layer)
                    }
                }
            }

            (fragment.nestedRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // MyApp.instance serves as the context, and up to 10 items are prefetched.
            fragment.nestedRecyclerView.layoutManager = LinearLayoutManager(MyApp.instance).apply {
                initialPrefetchItemCount = 10
                isItemPrefetchEnabled = true
            }
            // The RecyclerView's own size does not change when adapter contents change, so content
            // updates skip a full relayout.
            fragment.nestedRecyclerView.setHasFixedSize(true)
            fragment.nestedRecyclerView.adapter = fragment.sectionAdapter
        } catch (e: Exception) {
            // A section that isn't an ArrayList throws a ClassCastException and stops the build,
            // leaving the sections added so far in the adapter.
            Log.e(TAG, e.printStackTrace().toString())
        }
    }

    companion object {
        private const val TAG = "DashboardFragment"
    }
}
