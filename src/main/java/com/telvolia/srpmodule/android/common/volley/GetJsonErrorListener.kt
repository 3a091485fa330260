/*
 * Reports a failed JSON GET by logging the URL held in the shared reference, which by then
 * includes any query string GetJsonRequest appended, and passing the VolleyError to the completion
 * handler.
 */
package com.telvolia.srpmodule.android.common.volley

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import kotlin.jvm.internal.Ref

class GetJsonErrorListener(
    private val urlRef: Ref.ObjectRef<String>,
    private val completionHandler: (Any) -> Unit
) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.d("VolleyService",  "fail, error")
        VolleyLog.e("VolleyService", "get ${urlRef.element}, error ${error.message}")
        completionHandler(error)
    }
}
