/*
 * Wraps each server request in a suspend function, so a coroutine can await a Volley callback as a
 * plain return value. Each method suspends with suspendCoroutine, hands the path, headers and
 * params to the shared VolleyService, and resumes with whatever the callback delivers. Typed
 * requests resume with either the parsed model (for example LoginInfo or Array<SRPFrame>) or the
 * Volley error object. The caller must therefore check the declared Any? result by type. Some
 * methods bracket the request with CustomIdlingResource increment and decrement so UI tests can
 * wait for the network, and the others leave that counter alone; getInstance must run before any
 * request, because it sets the service.
 */
package com.telvolia.srpmodule.android.viewmodel

import android.content.Context
import android.util.Log
import com.telvolia.srpmodule.android.common.data.event.Event
import com.telvolia.srpmodule.android.common.data.grouplist.GroupList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuList
import com.telvolia.srpmodule.android.common.data.srpframe.SRPFrame
import com.telvolia.srpmodule.android.common.data.user.LoginInfo
import com.telvolia.srpmodule.android.common.data.user.UserRole
import com.telvolia.srpmodule.android.common.data.userinfo.UserInfo
import com.telvolia.srpmodule.android.common.util.CustomIdlingResource
import com.telvolia.srpmodule.android.common.volley.VolleyService
import com.android.volley.Response
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class MainRepository {
    companion object {
        private const val TAG = "MainRepository"
        private const val DEBUG = false
        /**
         * Volatile so that a thread reading the instance outside the lock sees the fully built
         * object published by another thread.
         */
        @Volatile private var instance: MainRepository? = null
        /**
         * Held in the companion, so every caller shares one service; it is replaced on each
         * getInstance call, even when the repository already exists.
         */
        private var apiService: VolleyService? = null

        fun getInstance(context: Context): MainRepository {
            apiService = VolleyService.getInstance(context)
            // Double-checked locking: the first check skips the lock once the instance is built,
            // and the second check inside the lock stops two threads that both saw null from
            // creating two repositories.
            return instance ?: synchronized(this) {
                instance ?: MainRepository().also { instance = it }
            }
        }
    }

    /**
     * Resumes with the untyped result of the VolleyService get callback; params are forwarded, but
     * headers are always sent as null.
     */
    suspend fun getSRPConfigFromServer(path: String, params: JSONObject?): Any? = suspendCoroutine { continuation ->
        if (DEBUG) Log.i(TAG, "getSRPConfigFromServer")
        // Raises the idling counter before the request starts; the matching decrement is only in
        // the result callback, so the counter stays balanced only when that callback runs.
        CustomIdlingResource.increment()

        apiService?.get(path, null, params, { result ->
            CustomIdlingResource.decrement()
            // suspendCoroutine allows a single resume, so the service must deliver this callback
            // once per request.
            continuation.resume(result)
        })
    }

    // 用戶登入.
    suspend fun userLogin(path: String, headers: JSONObject?, params: JSONObject?): Any? =
            suspendCoroutine { continuation ->
                if (DEBUG) Log.i(TAG, "userLogin")
                CustomIdlingResource.increment()

                // Uses the typed post overload: the response is parsed into LoginInfo and given to
                // the listener, while failures go to the error listener.
                apiService?.post(path,
                                 headers,
                                 params,
                                 LoginInfo::class.java,
                                 Response.Listener<LoginInfo> { response ->
                                     CustomIdlingResource.decrement()
                                     continuation.resume(response)
                                 },
                                 Response.ErrorListener { error ->
                                     CustomIdlingResource.decrement()
                                     // Resumes with the error instead of throwing, so the caller
                                     // receives a non-LoginInfo value and must tell the two
                                     // outcomes apart by type.
                                     continuation.resume(error)
                                 })
            }

    // 用戶登入, 僅提供登入 SRP 服務.
    suspend fun userBasicLogin(path: String, headers: JSONObject?, params: JSONObject? ): Any? =
            suspendCoroutine { continuation ->
                if (DEBUG) Log.i(TAG, "basicLogin")
                // Unlike userLogin, this uses the untyped post overload and does not touch the
                // idling counter, so tests are not held while it runs.
                apiService?.post(path,
                                 headers,
                                 params,
                                 { result -> continuation.resume(result) })
            }

    // 用戶登出.
    suspend fun userLogout(path: String): Any? = suspendCoroutine { continuation ->
        if (DEBUG) Log.i(TAG, "userLogout")
        CustomIdlingResource.increment()
        // Sends a DELETE with null headers and params, so only the path reaches the service.
        apiService?.delete(path,
                           null,
                           null,
                           { result ->
                               CustomIdlingResource.decrement()
                               continuation.resume(result)
                           })
    }

    // 取得登入用戶事件清單.
    suspend fun getEventList(path: String, headers: JSONObject?, params: JSONObject?): Any? =
            suspendCoroutine { continuation ->
                if (DEBUG) Log.i(TAG, "getEventList")
                CustomIdlingResource.increment()
                // Same typed pattern as userLogin with Event as the target type; both listeners
                // decrement before resuming, which keeps the idling counter balanced on either
                // outcome.
                apiService?.get(path,
                                headers,
                                params,
                                Event::class.java,
                                Response.Listener<Event> { response ->
                                    CustomIdlingResource.decrement()
                                    continuation.resume(response)
                                },
                                Response.ErrorListener { error ->
                                    CustomIdlingResource.decrement()
                                    continuation.resume(error)
                                })
            }

    // 取得智慧面板版本.
    suspend fun getDashboardVersion(path: String, headers: JSONObject?, params: JSONObject?): Any? =
            suspendCoroutine { continuation ->
                if (DEBUG) Log.i(TAG, "getDashboardVersion")
                // Untyped get with no idling bookkeeping; the result is passed through exactly as
                // the service returns it.
                apiService?.get(path,
                                headers,
                                params,
                                { result -> continuation.resume(result) })
            }

    // 取得用戶可登入組織清單.
    suspend fun getOrgList(path: String, headers: JSONObject?, params: JSONObject?) : Any? = suspendCoroutine { continuation ->
        apiService?.get(path,
                        headers,
                        params,
                        Array<UserRole>::class.java,
                        Response.Listener<Array<UserRole>> { response -> continuation.resume(response) },
                        Response.ErrorListener { error -> continuation.resume(error) })
    }

    // 取得 SRP 儀錶板清單.
    suspend fun getSRPFrameList(path: String, headers: JSONObject?, params: JSONObject?): Any? =
            suspendCoroutine { continuation ->
                if (DEBUG) Log.i(TAG, "getSRPFrameList")
                // Passing Array<SRPFrame>::class.java asks the service for a typed array; this
                // request and the later list requests skip the idling counter, as getOrgList does.
                apiService?.get(path,
                                headers,
                                params,
                                Array<SRPFrame>::class.java,
                                Response.Listener<Array<SRPFrame>> { response -> continuation.resume(response) },
                                Response.ErrorListener { error -> continuation.resume(error) })
            }

    // 取得資料收集群組清單.
    suspend fun getGroupList(path: String, headers: JSONObject?, params: JSONObject?): Any? =
            suspendCoroutine { continuation ->
                if (DEBUG) Log.i(TAG, "getGroupList")
                // The target type is GroupList itself rather than an array, unlike the frame and
                // menu requests around it.
                apiService?.get(path,
                                headers,
                                params,
                                GroupList::class.java,
                                Response.Listener<GroupList> { response -> continuation.resume(response) },
                                Response.ErrorListener { error -> continuation.resume(error) })
            }

    // 取得左側選單清單.
    suspend fun getMenuList(path: String, headers: JSONObject?, params: JSONObject?): Any? =
            suspendCoroutine { continuation ->
                if (DEBUG) Log.i(TAG, "getMenuList")
                // MenuList is requested as an array, so a successful call resumes with
                // Array<MenuList>.
                apiService?.get(path,
                                headers,
                                params,
                                Array<MenuList>::class.java,
                                Response.Listener<Array<MenuList>> { response -> continuation.resume(response) },
                                Response.ErrorListener { error -> continuation.resume(error) })
            }

    // 取得用戶相關資訊.
    suspend fun getUserInfo(path: String, headers: JSONObject?, params: JSONObject?): Any? =
            suspendCoroutine { continuation ->
                if (DEBUG) Log.i(TAG, "getUserInfo")
                // Resumes with a UserInfo on success, or with the error object otherwise, and
                // leaves the idling counter untouched.
                apiService?.get(path,
                                headers,
                                params,
                                UserInfo::class.java,
                                Response.Listener<UserInfo> { response -> continuation.resume(response) },
                                Response.ErrorListener { error -> continuation.resume(error) })
            }
}
