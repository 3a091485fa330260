package com.telvolia.srpmodule.android.viewmodel

import com.telvolia.srpmodule.android.common.util.CustomIdlingResource

import org.json.JSONObject

/**
 * get user info data
 */
internal suspend fun MainViewModel.loadUserInfo(headers: JSONObject, params: JSONObject?): Any {
    // No try/finally here: if anything below throws, decrement is skipped and the counter stays
    // raised.
    CustomIdlingResource.increment()
    val testHeader = srpApi.getUserInfo()?.header
    val testHeaderJson = checkExtHeaders(testHeader)
    val keys: Iterator<String> = testHeaderJson.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        val value = testHeaderJson.getString(key)
        // Extra header entries overwrite same-named keys already in headers.
        headers.put(key, value)
    }
    // getUserInfo is called again here; a null url is asked as an empty path.
    val testUrl = srpApi.getUserInfo()?.url
    return repository.getUserInfo(testUrl ?: "", headers, params)
        .also { CustomIdlingResource.decrement() } ?: kotlin.Unit
}
