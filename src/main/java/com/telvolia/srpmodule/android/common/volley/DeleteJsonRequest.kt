package com.telvolia.srpmodule.android.common.volley

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/** A DELETE whose JSON answer goes to listener. */
class DeleteJsonRequest(
    private val url: String,
    private val completionHandler: (Any) -> Unit,
    method: Int,
    requestUrl: String,
    requestBody: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) :
    JsonObjectRequest(method, requestUrl, requestBody, listener, errorListener)
