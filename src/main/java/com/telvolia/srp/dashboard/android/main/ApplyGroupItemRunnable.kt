/*
 * Applies the chosen group on the UI thread. It shows the group's name, makes its dashboard url
 * the shared VolleyService.basePath, then asks the fragment for that dashboard's version.
 */
package com.telvolia.srp.dashboard.android.main

import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srpmodule.android.common.data.grouplist.GroupListItem
import com.telvolia.srpmodule.android.common.volley.VolleyService

internal class ApplyGroupItemRunnable(private val fragment: DashboardFragment, private val items: List<*>) : Runnable {
    override fun run() {
        try {
            // The index comes from groupSelectedPosition. An out-of-range index or an element that
            // isn't a GroupListItem throws and ends in the catch, leaving basePath unchanged.
            val item: GroupListItem = items[fragment.mainViewModel.groupSelectedPosition] as GroupListItem
            fragment.requireView().findViewById<TextView>(R.id.dashboard_group_name_text_view).text = item.name
            if (item.dashboard_url.isNullOrBlank()) {
                Toast.makeText(fragment.context, "dashboard url is null", Toast.LENGTH_LONG).show()
            }
            // A blank url still goes on after the toast, so basePath becomes empty.
            VolleyService.basePath = item.dashboard_url.orEmpty()
            fragment.getDashboardVersion(item.dashboard_url.orEmpty())
        } catch (e: Exception) {
            Log.e(TAG, "getGroupList exception ${e.localizedMessage}")
        }
    }

    companion object {
        private const val TAG = "DashboardFragment"
    }
}
