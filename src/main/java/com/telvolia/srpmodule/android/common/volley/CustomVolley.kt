/*
 * Wraps one process-wide Volley RequestQueue. getInstance builds a single CustomVolley whose queue
 * is created on the first add or cancel. Every request added through it gets a tag, so a later
 * cancel with that same tag drops it.
 */
package com.telvolia.srpmodule.android.common.volley

import android.content.Context
import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * 指定用CustomVolley來add的話，會讓所有網路存取都使用同一個佇列
 */
class CustomVolley(context: Context) {
    /**
     * 在沒有指明特定自訂的RequestQueue的情況下，會使用本Queue
     */
    private val requestQueue: RequestQueue by lazy {
        // Built on first use from the context captured at construction, that is, the context of
        // the first getInstance call.
        val queue = Volley.newRequestQueue(context)
        queue.start()
        queue
    }

    fun <T> add(request: Request<T>, tag: String) {
        // An empty tag falls back to TAG, so cancel("CustomVolley") also removes these requests
        // along with those from the one-argument add.
        request.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        requestQueue.add(request)
    }

    fun <T> add(request: Request<T>) {
        request.tag = TAG
        requestQueue.add(request)
    }

    fun cancel(tag: Any) = requestQueue.cancelAll(tag)

    companion object {
        private const val DEBUG = false
        private const val TAG = "CustomVolley"

        @Volatile
        private var instance: CustomVolley? = null

        // Double-checked locking on the volatile field; only the first caller's context is kept,
        // and contexts passed on later calls are ignored.
        fun getInstance(context: Context): CustomVolley {
            return instance ?: synchronized(this) {
                instance ?: CustomVolley(context).also { instance = it }
            }
        }
    }
}
