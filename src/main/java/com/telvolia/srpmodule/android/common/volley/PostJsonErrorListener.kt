/*
 * Logs a failed JSON POST with its URL at error level through both Android Log and VolleyLog, then
 * passes the VolleyError to the completion handler.
 */
package com.telvolia.srpmodule.android.common.volley

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog

class PostJsonErrorListener(
    private val url: String,
    private val completionHandler: (Any) -> Unit
) :
    Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.e("VolleyService",  "post $url fail, ${error.message}")
        VolleyLog.e("VolleyService", "post $url, error ${error.message}")
        completionHandler(error)
    }
}
