/*
 * Turns a JSON navigation message into a web view load. The message is parsed into a JSParameter:
 * its variable entries and time object become request parameters, its title updates the title
 * view, and type, url, dashboard, popup and selfRedirect decide the target url. Relative targets
 * are joined to VolleyService.basePath, which ApplyGroupItemRunnable sets from the chosen group.
 */
package com.telvolia.srp.dashboard.android.main

import android.util.Log
import android.widget.TextView
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srpmodule.android.common.data.JSParameter
import com.telvolia.srpmodule.android.common.volley.VolleyService
import com.google.gson.Gson
import org.json.JSONObject

internal class ChangeDashboardRunnable(private val fragment: DashboardFragment, private val jsonString: String) :
    Runnable {
    override fun run() {
        try {
            val parameter = Gson().fromJson(jsonString, JSParameter::class.java)
            val type = parameter.type.orEmpty()
            val url = parameter.url.orEmpty()
            val dashboard = parameter.dashboard.orEmpty()
            val title = parameter.title.orEmpty()
            // Missing popup and selfRedirect flags count as false, so by default the url or
            // dashboard branch below runs.
            val popup = parameter.popup ?: false
            val selfRedirect = parameter.selfRedirect ?: false
            val time = parameter.time
            val variable = parameter.variable
            val httpParams = JSONObject()
            // Stays empty unless a branch below sets it, in which case loadWebView receives an
            // empty url.
            var httpUrl = ""
            // Collect every non-empty variable and time value as a request parameter
            variable?.let { variables ->
                for (i in 0 until variables.size) {
                    val jObject: JSONObject = variables[i]
                    Log.d(TAG, "$i item $jObject")
                    val jsonKeys = jObject.keys()
                    while (jsonKeys.hasNext()) {
                        val jsonKey = jsonKeys.next()
                        // Values are turned into their text form and empty ones are dropped. A key
                        // seen again overwrites the earlier value, and time keys are applied last,
                        // so they win over variable keys.
                        val jsonValue = if (jObject.has(jsonKey)) jObject[jsonKey].toString() else ""
                        if (jsonValue.isNotEmpty()) httpParams.put(jsonKey, jsonValue)
                    }
                }
            }
            time?.let {
                val jsonKeys = it.keys()
                while (jsonKeys.hasNext()) {
                    val jsonKey = jsonKeys.next()
                    val jsonValue = if (it.has(jsonKey)) it[jsonKey].toString() else ""
                    if (jsonValue.isNotEmpty()) httpParams.put(jsonKey, jsonValue)
                }
            }
            if (title.isNotEmpty()) {
                fragment.requireView().findViewById<TextView>(R.id.dashboard_title_text_view).text =
                    parameter.title
            }
            // A popup passes the url to openChromeTab. The same httpUrl is later loaded in the web
            // view unless the branch below replaces it.
            if (popup) {
                // A url starting with "http" is used as is; otherwise it is joined to basePath,
                // e.g. "a/b" becomes "<basePath>/a/b".
                httpUrl = if (url.startsWith("http")) url else "${VolleyService.basePath}/$url"
                fragment.openChromeTab(httpUrl)
            }
            // With selfRedirect, httpUrl keeps whatever the popup step set and the dashboard list
            // is not reset.
            if (!selfRedirect) {
                if (type == "url" && url.isNotEmpty()) {
                    httpUrl = if (url.startsWith("http")) url else "${VolleyService.basePath}/$url"
                    fragment.resetDashboardList()
                } else if (type == "dashboard" && dashboard.isNotEmpty()) {
                    // No separator is added after "/mobile", so a dashboard of "/sales" gives
                    // "<basePath>/mobile/sales".
                    httpUrl = "${VolleyService.basePath}/mobile${dashboard}"
                    fragment.resetDashboardList()
                }
            }
            when {
                // The overload with parameters is used only when at least one parameter was
                // collected.
                httpParams.keys().hasNext() -> fragment.loadWebView(httpUrl, httpParams)
                else -> fragment.loadWebView(httpUrl)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.printStackTrace().toString())
        }
    }

    companion object {
        private const val TAG = "DashboardFragment"
    }
}
