/*
 * Sends params as the raw JSON body of a POST and records the response headers in the shared Ref
 * for PostJsonResponseListener. Only Content-Type is sent as a header; no Authorization is taken
 * from params.
 */
package com.telvolia.srpmodule.android.common.volley

import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class PostJsonRequest(
    private val params: JSONObject?,
    private val responseHeaders: Ref.ObjectRef<Map<String, String>?>,
    private val url: String,
    private val completionHandler: (Any) -> Unit,
    method: Int,
    requestUrl: String,
    requestBody: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) :
    JsonObjectRequest(method, requestUrl, requestBody, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        Log.d("VolleyService",  "post getHeaders, headers $headers")
        return headers
    }

    override fun getBody(): ByteArray {
        Log.d("VolleyService",  "post getBody, body $params")
        // The body comes from params rather than the null requestBody given to the superclass; a
        // null params becomes the text "null", encoded as UTF-8.
        return params.toString().toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
        Log.d("VolleyService", "parseNetworkResponse ${response?.headers}")
        // Set before parsing so the listener finds it filled.
        responseHeaders.element = response?.headers
        return super.parseNetworkResponse(response)
    }
}
