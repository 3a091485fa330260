/*
 * Shows and selects or deselects the dashboard's LSVA and time buttons from a JSON message. The
 * message is parsed into a JSParameter; its name picks the button and its status sets the button's
 * selected state. It touches views, so it must run on the UI thread.
 */
package com.telvolia.srp.dashboard.android.main

import android.util.Log
import android.view.View
import android.widget.ImageButton
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srpmodule.android.common.data.JSParameter
import com.google.gson.Gson

internal class ChangeDashboardControllerStatusRunnable(private val fragment: DashboardFragment, private val jsonString: String) : Runnable {
    override fun run() {
        try {
            // Returns early unless both buttons exist in the current layout, so a layout lacking
            // either one ignores every message.
            if (fragment.requireView().findViewById<ImageButton?>(R.id.dashboard_lsva_button) == null
                || fragment.requireView().findViewById<ImageButton?>(R.id.dashboard_time_button) == null
            ) return

            val parameter = Gson().fromJson(jsonString, JSParameter::class.java)
            // Names other than "LSVA" and "time" are ignored. For example, name "time" with status
            // "true" shows the time button and selects it.
            when (parameter.name) {
                "LSVA" -> {
                    fragment.requireView().findViewById<ImageButton>(R.id.dashboard_lsva_button).visibility = View.VISIBLE
                    // Any status other than exactly "false" or "true" leaves the selection as it
                    // was, though the button has already been made visible.
                    when (parameter.status) {
                        "false" -> fragment.requireView().findViewById<ImageButton>(R.id.dashboard_lsva_button).isSelected = false
                        "true" -> fragment.requireView().findViewById<ImageButton>(R.id.dashboard_lsva_button).isSelected = true
                    }
                }
                "time" -> {
                    fragment.requireView().findViewById<ImageButton>(R.id.dashboard_time_button).visibility = View.VISIBLE
                    when (parameter.status) {
                        "false" -> fragment.requireView().findViewById<ImageButton>(R.id.dashboard_time_button).isSelected = false
                        "true" -> fragment.requireView().findViewById<ImageButton>(R.id.dashboard_time_button).isSelected = true
                    }
                }
            }
        } catch (e: Exception) {
            // Malformed JSON, or a fragment with no view (requireView throws), ends here.
            Log.e(TAG, e.printStackTrace().toString())
        }
    }

    companion object {
        private const val TAG = "DashboardFragment"
    }
}
