/*
 * Adds a JSON body to GsonRequest. The superclass gets method, url1, clazz1, listener1 and
 * errorListener1 and does the parsing, while params is the only other property that the overrides
 * read.
 */
package com.telvolia.srpmodule.android.common.volley

import com.android.volley.AuthFailureError
import com.android.volley.Response
import org.json.JSONObject

/** A Gson request that posts params as its JSON body. */
class PostRequest<T>(
    private val params: JSONObject?,
    private val url: String,
    private val clazz: Class<T>,
    private val listener: Response.Listener<T>,
    private val errorListener: Response.ErrorListener,
    method: Int,
    url1: String,
    clazz1: Class<T>,
    listener1: Response.Listener<T>,
    errorListener1: Response.ErrorListener
) :
    GsonRequest<T>(method, url1, clazz1, listener1, errorListener1) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> = hashMapOf("Content-Type" to "application/json")

    override fun getBodyContentType() = "application/json; charset=utf-8"

    /**
     * A null params sends an empty object, {}, encoded as UTF-8 to match the content type.
     */
    override fun getBody(): ByteArray = (params ?: JSONObject()).toString().toByteArray()
}
