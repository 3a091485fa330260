/*
 * Posts a basic login to "/login" through the repository and takes the Set-Cookie value from the
 * response header map. The call sits between increments and decrements of the idling-resource
 * counter, so UI tests wait for it.
 */
package com.telvolia.srpmodule.android.viewmodel

import android.util.Log
import com.telvolia.srpmodule.android.common.util.CustomIdlingResource
import org.json.JSONObject

suspend fun MainViewModel.getBasicCookie(headers: JSONObject, params: JSONObject): String? {
    CustomIdlingResource.increment()
    try {
        val url = "/login"

        // Null means the JSON had no usable header map, while a result that isn't a JSONObject
        // returns a fixed message string.
        when (val responseData = repository.userBasicLogin(url, headers, params)) {
            is JSONObject -> {
                return if (responseData.has("response_header")) {
                    val headerData = responseData.get("response_header")
                    if (headerData is Map<*, *>) headerData["Set-Cookie"].toString() else null
                } else null
            }
            else -> return "getBasicCookie response error"
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("MainViewModel", Unit.toString())
        return "getBasicCookie exception error"
    } finally {
        // This runs on the success, error and exception paths alike, keeping the counter balanced.
        CustomIdlingResource.decrement()
    }
}
