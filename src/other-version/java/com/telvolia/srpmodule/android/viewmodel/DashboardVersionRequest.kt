/*
 * Fetches the dashboard version through the repository and returns one of three things: the raw
 * "version" value, null when the JSON lacks that key, or a fixed error string when the result is
 * unexpected or an exception is thrown.
 */
package com.telvolia.srpmodule.android.viewmodel

import android.util.Log
import com.telvolia.srpmodule.android.common.util.CustomIdlingResource
import org.json.JSONObject

suspend fun MainViewModel.getDashboardVersion(headers: JSONObject, params: JSONObject): Any? {
    CustomIdlingResource.increment()
    try {
        val url = "/api/dashboard/version"

        when (val responseData = repository.getDashboardVersion(url, headers, params)) {
            is JSONObject -> {
                return if (responseData.has("version")) {
                    responseData.get("version")
                } else null
            }
            else -> return "getDashboardVersion error"
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("MainViewModel", Unit.toString())
        return "getDashboardVersion error"
    } finally {
        // The decrement is in finally so the idling counter returns to its earlier value even when
        // the request throws.
        CustomIdlingResource.decrement()
    }
}
