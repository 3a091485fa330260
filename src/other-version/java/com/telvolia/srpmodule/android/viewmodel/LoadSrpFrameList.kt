package com.telvolia.srpmodule.android.viewmodel

import android.util.Log

import com.telvolia.srpmodule.android.common.util.CustomIdlingResource

import org.json.JSONObject

/**
 * get srp frame list
 */
internal suspend fun MainViewModel.loadSrpFrameList(headers: JSONObject?, params: JSONObject?): Any {
    // Unit is returned if getSRPFrameList throws, after logging.
    var o : Any = kotlin.Unit
    try {
        CustomIdlingResource.increment()
        o = repository.getSRPFrameList("/api/frame", headers, params) ?: kotlin.Unit
        if(o is Array<*>) {
            listener?.onSuccess("getSRPFrameList")
        }else{
            listener?.onError(o)
        }
    }catch (e: Exception){
        e.printStackTrace()
        Log.e("MainViewModel", kotlin.Unit.toString())
    } finally {
        // Decrements even on exception so idling waits do not hang.
        CustomIdlingResource.decrement()
    }
    return o
}
