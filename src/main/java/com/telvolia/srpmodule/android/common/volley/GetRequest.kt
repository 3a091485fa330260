/*
 * Applies the same header and query-string handling as GetJsonRequest, on a GsonRequest that turns
 * the response into type T. The params object supplies both the Authorization header and the query
 * parameters. getUrl stores the expanded URL in the shared urlRef, which VolleyService built from
 * basePath and APIPath. Response headers are not captured here.
 */
package com.telvolia.srpmodule.android.common.volley

import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.Response
import kotlin.jvm.internal.Ref
import java.net.URLEncoder
import org.json.JSONObject

class GetRequest<T>(
    private val params: JSONObject?,
    private val urlRef: Ref.ObjectRef<String>,
    private val clazz: Class<T>,
    private val listener: Response.Listener<T>,
    private val errorListener: Response.ErrorListener,
    method: Int,
    url: String,
    clazz1: Class<T>,
    listener1: Response.Listener<T>,
    errorListener1: Response.ErrorListener
) :
    GsonRequest<T>(method, url, clazz1, listener1, errorListener1) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        try {
            if (params != null &&
                    params.has("tokenType") &&
                    params.has("Authorization")) {
                val tokenType = params.get("tokenType").toString()
                val authorization = params.get("Authorization").toString()
                // Both values must be non-empty; tokenType "Bearer" with Authorization "abc" gives
                // the header "Bearer abc".
                if (tokenType.length > 0 && authorization.length > 0) {
                    headers["Authorization"] = "$tokenType $authorization"
                }
            }
        } catch (e: Exception) {
            // Any JSON error while reading params is only logged; Content-Type is still sent.
            Log.e("VolleyService", e.printStackTrace().toString())
        }
        Log.d("VolleyService", "get headers ${headers.keys}")
        return headers
    }

    override fun getUrl(): String {
        if (params != null && params.length() > 0) {
            // new url = url + params
            val newURL = StringBuilder(urlRef.element)
            var count = 0
            for (key in params.keys()) {
                // Skipping keys already present keeps repeated calls stable: for params {page: 2}
                // the first call adds "?page=2", and the next finds "?page=" and leaves urlRef
                // unchanged.
                if (!urlRef.element.contains("?$key=") && !urlRef.element.contains("&$key=") &&
                        key != "tokenType" &&
                        key != "Authorization") {
                    val separator = if (count == 0) "?" else "&"
                    newURL.append("$separator$key=${URLEncoder.encode(params.getString(key), "UTF-8")}")
                    count++
                }
            }
            urlRef.element = newURL.toString()
        }
        Log.d("VolleyService", "newURL ${urlRef.element}")
        return urlRef.element
    }
}
