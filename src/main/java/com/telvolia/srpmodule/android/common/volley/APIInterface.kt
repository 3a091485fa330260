/*
 * Declares the requests in two forms. The generic get and post parse the answer into clazz and
 * report to Volley listeners. The get, post, delete and put that take completionHandler pass the
 * answer on as Any.
 */
package com.telvolia.srpmodule.android.common.volley

import com.android.volley.Response
import org.json.JSONObject

/** The requests the app sends to its server; paths are relative to VolleyService.basePath. */
interface APIInterface {
    fun <T> get(APIPath: String?, params: JSONObject?, clazz: Class<T>,
                listener: Response.Listener<T>, errorListener: Response.ErrorListener)

    fun <T> post(APIPath: String?, params: JSONObject?, clazz: Class<T>,
                 listener: Response.Listener<T>, errorListener: Response.ErrorListener)

    fun get(APIPath: String?, params: JSONObject?, completionHandler: (Any) -> Unit)

    fun post(APIPath: String?, params: JSONObject?, completionHandler: (Any) -> Unit)

    fun delete(APIPath: String?, params: JSONObject?, completionHandler: (Any) -> Unit)

    fun put(APIPath: String?, params: JSONObject?, completionHandler: (Any) -> Unit)
}
