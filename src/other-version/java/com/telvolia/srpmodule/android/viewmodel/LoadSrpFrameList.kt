/*
 * Asks the repository for the SRP frame list at "/api/frame" and returns the value, using Unit for
 * null or a thrown exception. An array sends "getSRPFrameList" to onSuccess.
 */
package com.telvolia.srpmodule.android.viewmodel

import android.util.Log

import com.telvolia.srpmodule.android.common.util.CustomIdlingResource

import org.json.JSONObject

/**
 * get srp frame list
 */
internal suspend fun MainViewModel.loadSrpFrameList(headers: JSONObject?, params: JSONObject?): Any {
    var result : Any = kotlin.Unit
    try {
        CustomIdlingResource.increment()
        result = repository.getSRPFrameList("/api/frame", headers, params) ?: kotlin.Unit
        if(result is Array<*>) {
            listener?.onSuccess("getSRPFrameList")
        }else{
            // A null reply has become Unit by this point, so onError receives Unit.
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
