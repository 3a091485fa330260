/*
 * Asks the repository for the menu list at "/api/search" and tells the listener whether an array
 * came back. It returns that value, or Unit when the repository yields null or throws.
 */
package com.telvolia.srpmodule.android.viewmodel

import android.util.Log

import com.telvolia.srpmodule.android.common.util.CustomIdlingResource

import org.json.JSONObject

/**
 * get user menu list
 */
internal suspend fun MainViewModel.loadMenuList(headers: JSONObject?, params: JSONObject?): Any {
    var result: Any = kotlin.Unit
    try {
        CustomIdlingResource.increment()
        result = repository.getMenuList("/api/search", headers, params) ?: kotlin.Unit
        if(result is Array<*>) {
            listener?.onSuccess("getMenuList")
        }else{
            listener?.onError(result)
        }
    }catch (e: Exception){
        e.printStackTrace()
        Log.e("MainViewModel", kotlin.Unit.toString())
    } finally {
        // Runs on every exit, so the idling counter is lowered even when the repository call
        // throws.
        CustomIdlingResource.decrement()
    }
    return result
}
