/*
 * Replaces the view model's roles with the UserRole entries from the "/api/user/orgs" response,
 * and returns the raw response or Unit on null or exception. A successful array triggers no
 * listener call; only a non-array result reaches onError.
 */
package com.telvolia.srpmodule.android.viewmodel

import android.util.Log

import com.telvolia.srpmodule.android.common.data.user.UserRole
import com.telvolia.srpmodule.android.common.util.CustomIdlingResource

import org.json.JSONObject

/**
 * get user role list
 */
internal suspend fun MainViewModel.loadOrgList(headers: JSONObject?, params: JSONObject?): Any {
    var result : Any = kotlin.Unit
    try {
        CustomIdlingResource.increment()
        // Clearing first leaves roles empty rather than stale when the fetch throws or returns a
        // non-array.
        this.roles?.clear()
        result = repository.getOrgList("/api/user/orgs", headers, params) ?: kotlin.Unit
        if(result is Array<*>) {
            try {
                // Keeps only UserRole elements, so an array of three roles and one string gives a
                // list of three.
                this.roles = result.filterIsInstance<UserRole>().toCollection(ArrayList())
            }catch (e: Exception){
                e.printStackTrace()
                Log.e("MainViewModel", kotlin.Unit.toString())
            }
        }else{
            listener?.onError(result)
        }
    }catch (e: Exception){
        e.printStackTrace()
        Log.e("MainViewModel", kotlin.Unit.toString())
    } finally {
        CustomIdlingResource.decrement()
    }
    return result
}
