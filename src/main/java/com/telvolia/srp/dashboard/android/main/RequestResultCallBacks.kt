/*
 * Reports a request's result: an optional message or any error value.
 */
package com.telvolia.srp.dashboard.android.main

interface RequestResultCallBacks {
    fun onSuccess(message: String?)
    fun onError(error : Any?)
}
