/*
 * Builds the typed Volley request that PostRequest extends. Volley calls parseNetworkResponse on a
 * worker thread and, on success, calls deliverResponse on the main thread, which passes the parsed
 * object to listener.
 */
package com.telvolia.srpmodule.android.common.volley

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import java.nio.charset.Charset

/** A request whose JSON answer is parsed into clazz with Gson. */
open class GsonRequest<T>(
    method: Int,
    url: String,
    private val clazz: Class<T>,
    private val listener: Response.Listener<T>,
    errorListener: Response.ErrorListener
) : Request<T>(method, url, errorListener) {

    override fun deliverResponse(response: T) = listener.onResponse(response)

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        return try {
            // The charset comes from the Content-Type header, and is utf-8 when the header names
            // none.
            val json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")))
            Response.success(Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: Exception) {
            // Any failure, a malformed body included, reaches errorListener as a ParseError
            // instead of reaching listener.
            Response.error(ParseError(e))
        }
    }
}
