/*
 * Fetches the domain group list using the URL and extra headers from srpApi.domainGroup, copies
 * the response into the shared groupListItem collection and notifies the listener. A failed
 * response clears that collection and returns an empty GroupList. An exception returns null
 * without any listener call.
 */
package com.telvolia.srpmodule.android.viewmodel

import android.util.Log
import com.telvolia.srpmodule.android.common.data.grouplist.GroupList
import com.telvolia.srpmodule.android.common.util.CustomIdlingResource
import org.json.JSONObject

suspend fun MainViewModel.getGroupList(headers: JSONObject, params: JSONObject): GroupList? {
    CustomIdlingResource.increment()
    try {
        // Merge the extra headers configured for the domain group API into the request headers
        val extHeaders = checkExtHeaders(srpApi.domainGroup?.header)

        extHeaders.keys().forEach {
            headers.put(it, extHeaders.getString(it))
        }

        val url = srpApi.domainGroup?.url

        when (val responseData = repository.getGroupList(url, headers, params)) {
            is GroupList -> {
                return responseData.also { groupList ->
                    groupList.e?.let { list ->
                        groupListItem.clear()
                        list.forEach {
                            groupListItem.add(it)
                        }
                    }

                    listener?.onSuccess("getGroupList")
                }
            }
            else -> {
                groupListItem.clear()
                listener?.onError(responseData)
                // A non-null placeholder lets callers tell a failed response apart from an
                // exception, which returns null.
                return GroupList(null, 0, 0)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("MainViewModel", Unit.toString())
        return null
    } finally {
        CustomIdlingResource.decrement()
    }
}
