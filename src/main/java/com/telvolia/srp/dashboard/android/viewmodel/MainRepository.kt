/*
 * Turns callback-based GET requests on a VolleyService into suspend functions that return Any.
 * Each function suspends with suspendCoroutine and passes success and error lambdas to
 * apiService.get. It resumes the coroutine from whichever lambda fires. The only state is the
 * apiService shared by every call. A continuation must be resumed exactly once, so a second
 * callback invocation would throw IllegalStateException.
 */
package com.telvolia.srp.dashboard.android.viewmodel

import android.util.Log
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srpmodule.android.common.data.event.Event
import com.telvolia.srpmodule.android.common.data.grouplist.GroupList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuList
import com.telvolia.srpmodule.android.common.data.srpframe.SRPFrame
import com.telvolia.srpmodule.android.common.data.user.UserRole
import com.telvolia.srpmodule.android.common.data.userinfo.UserInfo
import com.telvolia.srpmodule.android.common.volley.VolleyService
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

// Each call resumes with either the parsed response or the VolleyError, so callers check the type.
class MainRepository {
    companion object {
        private const val DEBUG = false
        /**
         * Log tag, used by the error log in getGroupList.
         */
        private const val TAG = "MainRepository"
    }
    /**
     * Fetched once per repository instance from VolleyService.getInstance with the application
     * instance as its argument.
     */
    private val apiService = VolleyService.getInstance(MyApp.instance)

    /**
     * The path is nullable here and is handed to get unchanged.
     */
    suspend fun getEventList(path: String?, params: JSONObject): Any {
        return suspendCoroutine { cont ->
            apiService.get(path, params, Event::class.java, { response ->
                cont.resume(response)
            }, { error ->
                cont.resume(error)
            })
        }
    }

    /**
     * Uses the overload with no target class and only a success lambda. A null response resumes
     * with the string "getDashboardVersion Error", so callers get either the response or that
     * string.
     */
    suspend fun getDashboardVersion(path: String, params: JSONObject): Any {
        return suspendCoroutine { cont ->
            apiService.get(path, params, { response ->
                cont.resume(response ?: "getDashboardVersion Error")
            })
        }
    }

    suspend fun getOrgList(path: String, params: JSONObject): Any {
        // The Array<UserRole> class asks the service to read the body as a JSON array of UserRole
        // elements, as the Array classes in later calls do.
        return suspendCoroutine { cont ->
            apiService.get(path, params, Array<UserRole>::class.java, { response ->
                cont.resume(response)
            }, { error ->
                cont.resume(error)
            })
        }
    }

    suspend fun getSRPFrameList(path: String, params: JSONObject): Any {
        return suspendCoroutine { cont ->
            apiService.get(path, params, Array<SRPFrame>::class.java, { response ->
                cont.resume(response)
            }, { error ->
                cont.resume(error)
            })
        }
    }

    suspend fun getGroupList(path: String?, params: JSONObject): Any {
        return suspendCoroutine { cont ->
            apiService.get(path, params, GroupList::class.java, { response ->
                cont.resume(response)
            }, { error ->
                Log.e(TAG, "getGroupList $error")
                // Only this error path logs before resuming.
                cont.resume(error)
            })
        }
    }

    suspend fun getMenuList(path: String, params: JSONObject): Any {
        return suspendCoroutine { cont ->
            apiService.get(path, params, Array<MenuList>::class.java, { response ->
                cont.resume(response)
            }, { error ->
                cont.resume(error)
            })
        }
    }

    suspend fun getUserInfo(path: String?, params: JSONObject): Any {
        return suspendCoroutine { cont ->
            apiService.get(path, params, UserInfo::class.java, { response ->
                cont.resume(response)
            }, { error ->
                cont.resume(error)
            })
        }
    }
}
