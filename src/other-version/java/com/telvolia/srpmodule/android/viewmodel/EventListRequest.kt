/*
 * Requests the event list using the URL and extra headers configured in srpApi.event. An Event
 * result is converted with parseEventList and eventConfig, and the outcome goes to the optional
 * listener. The idling-resource counter is raised before the request and lowered after it,
 * whatever path is taken.
 */
package com.telvolia.srpmodule.android.viewmodel

import android.util.Log
import com.telvolia.srpmodule.android.common.data.event.Event
import com.telvolia.srpmodule.android.common.util.CustomIdlingResource
import org.json.JSONObject

suspend fun MainViewModel.getEventList(params: JSONObject, headers: JSONObject): Any? {
    CustomIdlingResource.increment()
    try {
        // Merge the extra headers configured for the event API into the request headers
        val extHeaders = checkExtHeaders(srpApi.event?.header)

        // Extra headers overwrite any caller header with the same key, and the caller's headers
        // object is changed in place.
        extHeaders.keys().forEach {
            headers.put(it, extHeaders.getString(it))
        }

        val url = srpApi.event?.url

        when (val responseData = repository.getEventList(url, headers, params)) {
            is Event -> {
                return parseEventList(responseData, eventConfig).also {
                    listener?.onSuccess("getEventList")
                }
            }
            else -> {
                listener?.onError(responseData)
                return responseData
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("MainViewModel", Unit.toString())
        listener?.onError("getEventList error")
        return null
    } finally {
        CustomIdlingResource.decrement()
    }
}
