/*
 * Turns API calls into Volley requests on one shared queue. Each method joins basePath, rewritten
 * from portal to api hosts, with APIPath, then picks a request class and a retry policy and adds
 * the request under TAG. The JSON variants share Ref holders between a request and its listeners,
 * so the rewritten URL and the response headers reach the completion handler. getInstance must run
 * before any call because it sets the static customVolley; until then the safe-call add does
 * nothing.
 */
package com.telvolia.srpmodule.android.common.volley

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

class VolleyService : APIInterface {

    companion object {

        /**
         * Double-checked locking: the volatile field lets the unsynchronized first check see a
         * fully built instance.
         */
        @Volatile
        private var instance: VolleyService? = null
        private var customVolley: CustomVolley? = null

        /**
         * 取出customVolley, 並且建立instance
         */
        fun getInstance(context: Context): VolleyService {
            // customVolley is taken from the first Context passed; later contexts are ignored.
            if (customVolley == null) {
                customVolley = CustomVolley.getInstance(context)
            }
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = VolleyService()
                    }
                }
            }
            return this.instance!!
        }

        /**
         * Must be set before requests are built; if null, replacePath yields an empty string and
         * the URL is just APIPath.
         */
        var basePath: String? = null

        private const val TAG = "VolleyService"
        /**
         * Retries after the first attempt for GET and DELETE; POSTs use 0.
         */
        private const val MAX_RETRY = 10
        private const val DEBUG = true
        /**
         * Initial per-attempt timeout in milliseconds for DefaultRetryPolicy.
         */
        private const val TIME_OUT = 10000
    }

    /**
     * 將json轉成Map
     */
    @Throws(JSONException::class)
    private fun jsonToMap(j: JSONObject?): Map<String, String> {
        val map = mutableMapOf<String, String>()
        if (j != null) {
            val keys = j.keys()
            if (keys != null) {
                for (key in keys) {
                    val value = j.get(key)
                    // Keys and values are each wrapped in double quotes, so {"a":1} yields the
                    // entry "a" -> "1" with the quotes kept inside the strings.
                    map["\"$key\""] = "\"$value\""
                }
            }
        }
        if (DEBUG) {
            Log.d(TAG, "post 1  jsonToMap $map")
        }
        return map
    }

    /**
     * 更換http或https => api
     */
    private fun replacePath(uri: String?): String {
        var uri = uri?.replace("http://portal", "http://api") ?: ""
        uri = uri.replace("https://portal", "https://api")
        return uri
    }

    /**
     * <?>: return class
     * get, url = base path + APIPath
     */
    override fun <T> get(APIPath: String?, params: JSONObject?, clazz: Class<T>,
                         listener: Response.Listener<T>, errorListener: Response.ErrorListener) {

        val uri = APIPath ?: ""
        // Held in a Ref because GetRequest.getUrl rewrites it with the query string.
        val url = Ref.ObjectRef<String>()
        // 將portal => api
        url.element = replacePath(basePath) + uri
        if (DEBUG) {
            Log.d(TAG, "get clazz url ${url.element}")
        }
        val gsonRequest = GetRequest(params, url, clazz, listener, errorListener,
                Request.Method.GET, url.element, clazz, listener, errorListener)
        // With a backoff multiplier of 1, DefaultRetryPolicy doubles the timeout after each failed
        // attempt: 10 s, 20 s, 40 s and so on, for up to 10 retries.
        gsonRequest.setRetryPolicy(DefaultRetryPolicy(TIME_OUT, MAX_RETRY, 1f))
        customVolley?.add(gsonRequest, TAG)
    }

    /**
     * <?>: return class
     * post, url = base path + APIPath, or APIPath itself if it is a full address
     */
    override fun <T> post(APIPath: String?, params: JSONObject?, clazz: Class<T>,
                          listener: Response.Listener<T>, errorListener: Response.ErrorListener) {

        val uri = APIPath ?: ""
        //add base path
        val url = if (uri.contains("http")) {
            replacePath(uri)
        } else {
            replacePath(basePath) + uri
        }
        if (DEBUG) {
            Log.d(TAG, "post clazz url $url $APIPath")
        }
        val gsonRequest = PostRequest(params, url, clazz, listener, errorListener,
                Request.Method.POST, url, clazz, listener, errorListener)
        // A POST is sent once: a retry could submit it twice
        gsonRequest.setRetryPolicy(DefaultRetryPolicy(TIME_OUT, 0, 1f))
        customVolley?.add(gsonRequest, TAG)
    }

    /**
     * <?>: return JSONObject
     * get, url = base path + APIPath
     * response headers are put into the JSONObject as "response_header"
     */
    override fun get(APIPath: String?, params: JSONObject?, completionHandler: (Any) -> Unit) {
        val uri = APIPath ?: ""
        val url = Ref.ObjectRef<String>()
        url.element = replacePath(basePath) + uri
        if (DEBUG) {
            Log.d(TAG, "get " + url.element)
        }
        // Starts null and is filled by GetJsonRequest.parseNetworkResponse before
        // GetJsonResponseListener reads it.
        val responseHeaders = Ref.ObjectRef<Map<String, String>?>()
        responseHeaders.element = null

        // url.element is passed as the initial URL, while the same Ref lets getUrl and
        // GetJsonErrorListener share the expanded address.
        val jsonGetRequest = GetJsonRequest(params, responseHeaders, url, completionHandler,
                Request.Method.GET, url.element, null,
                GetJsonResponseListener(responseHeaders, completionHandler),
                GetJsonErrorListener(url, completionHandler))

        jsonGetRequest.setRetryPolicy(DefaultRetryPolicy(TIME_OUT, MAX_RETRY, 1f))
        customVolley?.add(jsonGetRequest, TAG)
    }

    /**
     * <?>: return JSONObject
     * post, url = base path + APIPath
     * response headers are put into the JSONObject as "response_header"
     */
    override fun post(APIPath: String?, params: JSONObject?, completionHandler: (Any) -> Unit) {
        val responseHeaders = Ref.ObjectRef<Map<String, String>?>()
        responseHeaders.element = null
        val uri = APIPath ?: ""

        val url = replacePath(basePath) + uri
        if (DEBUG) {
            Log.d(TAG, "post url "+url)
        }

        val jsonPostRequest = PostJsonRequest(params, responseHeaders, url, completionHandler,
                Request.Method.POST, url, null,
                PostJsonResponseListener(url, responseHeaders, completionHandler),
                PostJsonErrorListener(url, completionHandler))

        // Zero retries, so a timed-out POST is reported to the handler once, as an error.
        jsonPostRequest.setRetryPolicy(DefaultRetryPolicy(TIME_OUT, 0, 1f))
        customVolley?.add(jsonPostRequest, TAG)
    }

    /**
     * <?>: delete, return JSONObject
     * delete, url = base path + APIPath
     */
    override fun delete(APIPath: String?, params: JSONObject?, completionHandler: (Any) -> Unit) {
        val uri = APIPath ?: ""
        val url = replacePath(basePath) + uri
        if (DEBUG) {
            Log.d(TAG, "delete "+url)
        }

        // New listener
        val listener = object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject?) {
                if (DEBUG) {
                    Log.d(TAG, "OK, response " + response)
                }
                completionHandler(response!!)
            }
        }

        // New errorListener
        val errorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                Log.e(TAG, "fail, error ")
                VolleyLog.e(TAG, "delete " + url + ", error " + error!!.message)
                completionHandler(error!!)
            }
        }

        val jsonDeleteRequest = DeleteJsonRequest(url, completionHandler, Request.Method.DELETE, url, null, listener, errorListener)

        // DELETE retries like GET, up to MAX_RETRY times.
        jsonDeleteRequest.setRetryPolicy(DefaultRetryPolicy(TIME_OUT, MAX_RETRY, 1f))
        customVolley?.add(jsonDeleteRequest, TAG)
    }

    /**
     * 目前只記錄網址, 不送出請求
     */
    override fun put(APIPath: String?, params: JSONObject?, completionHandler: (Any) -> Unit) {

        val uri = APIPath ?: ""
        val url = replacePath(basePath) + uri
        if (DEBUG) {
            Log.d(TAG, "put " + url)
        }
    }

}
