/*
 * On success, adds the headers captured by the request's parseNetworkResponse to the parsed body
 * under "response_header" and passes that same JSONObject to the completion handler.
 */
package com.telvolia.srpmodule.android.common.volley

import android.util.Log
import com.android.volley.Response
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class GetJsonResponseListener(
    private val responseHeaders: Ref.ObjectRef<Map<String, String>?>,
    private val completionHandler: (Any) -> Unit
) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        Log.d("VolleyService", "OK, response $response")
        response.put("response_header", responseHeaders.element)
        completionHandler(response)
    }
}
