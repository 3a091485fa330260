/*
 * Shows a dashboard screen made of an expandable, sectioned menu list fetched from the server and
 * a WebView that loads the URL of the chosen menu item. On each resume it takes the view models
 * from the hosting MainPageActivity and sets the request base path. It then launches a background
 * coroutine that fetches the group list and, when a dashboard URL exists, either draws a frame or
 * menu list or, for a URL containing "menu-url", sets cookies and loads that URL directly. A menu
 * click goes through parseDashboardLayer, which builds the target URL from the item type and
 * passes it to loadWebView, which appends orgId on the UI thread. The steps share dashboardList,
 * dashboardNestedList, sectionAdapter, baseDashboardUrl, selectedDashboardUrl and the companion's
 * selectedMenu, and pages in the WebView call back through JSInterface.
 */
package com.telvolia.srpmodule.android.main.dashboard

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry

import com.telvolia.srpmodule.android.R
import com.telvolia.srpmodule.android.SRPModule
import com.telvolia.srpmodule.android.common.data.grouplist.GroupList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuSecondList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuThirdList
import com.telvolia.srpmodule.android.common.data.srpframe.SRPFrame
import com.telvolia.srpmodule.android.common.data.srpframe.SRPMenuList
import com.telvolia.srpmodule.android.common.util.OnCustomItemClickListener
import com.telvolia.srpmodule.android.common.util.sectionadapter.SectionedRecyclerViewAdapter
import com.telvolia.srpmodule.android.common.volley.VolleyService
import com.telvolia.srpmodule.android.database.User
import com.telvolia.srpmodule.android.main.MainPageActivity
import com.telvolia.srpmodule.android.viewmodel.LoginViewModel
import com.telvolia.srpmodule.android.viewmodel.MainViewModel
import com.telvolia.srpmodule.android.viewmodel.UserViewModel
import com.android.volley.VolleyError

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import kotlinx.android.synthetic.main.nav_fragment_dashboard.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The fragment is its own click, long-click and pull-to-refresh listener; onActivityCreated
 * registers it on the buttons and on the swipe layout, and every click lands in onClick below.
 */
class DashboardFragment : Fragment(), View.OnClickListener,
    View.OnLongClickListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var userViewModel: UserViewModel

    private lateinit var dashboardSwipeLayout: SwipeRefreshLayout
    private lateinit var nestedRecyclerView: RecyclerView
    private lateinit var webView: WebView

    /**
     * One entry per menu section, each an ArrayList whose element 0 is a MenuList header followed
     * by that section's deeper items; initialMenuOrSRPFrame replaces it, while onPause and
     * onRefresh clear it.
     */
    private var dashboardList = ArrayList<Any>()
    /**
     * Holds one list per section that drawDashboardList actually adds, each keeping only the
     * MenuSecondList and MenuThirdList items, so its indexes match dashboardList only when no
     * section was skipped.
     */
    private var dashboardNestedList = ArrayList<Any>()
    /**
     * A single adapter lives for the whole fragment; sections are removed and re-added on each
     * load instead of creating a new adapter.
     */
    private var sectionAdapter: SectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()

    private var dialogStatus = false

    /**
     * Set by every parseDashboardLayer call, to an empty string when the item has no usable URL;
     * the click handlers and expandSelectedDashboard read it to decide whether to close the menu
     * list.
     */
    private var selectedDashboardUrl: String? = null
    /**
     * Prefix joined to "dash-db" and "dashboard" paths before loading; getSRPFrameList sets it
     * from the first frame of a frame-list response and onRefresh resets it to an empty string.
     */
    var baseDashboardUrl: String? = null
    /**
     * Both view models are assigned in onResume; any method that reads them before that has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mainViewModel: MainViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates the layout, keeps the recycler view, swipe layout and WebView in fields, and
     * configures the WebView. Button listeners are added later in onActivityCreated because the
     * synthetic view accessors need the view this method returns.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.nav_fragment_dashboard, container, false)

        this.nestedRecyclerView = root.findViewById(R.id.dashboard_recycler_view)

        this.dashboardSwipeLayout = root.findViewById(R.id.dashboard_swipe_layout)
        // When the fragment has no activity yet, the refresh spinner keeps its default colours.
        activity?.let { this.dashboardSwipeLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.skyBlue)) }

        this.webView = root.findViewById(R.id.dashboard_webview)
        // Page scripts reach JSInterface under the name "appJsInterface". Its methods are called
        // off the main thread, which is why each one posts its work with runOnUiThread.
        this.webView.addJavascriptInterface(JSInterface(), "appJsInterface")

        //hardware rendering
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        this.webView.setBackgroundColor(Color.BLACK)

        //enable use javascript
        this.webView.settings.javaScriptEnabled = true
        // DOM storage lets loaded pages use localStorage and sessionStorage.
        this.webView.settings.domStorageEnabled = true

        // Compatibility mode leaves to the platform which insecure subresources a secure page may
        // still load.
        this.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        //enable caching
        this.webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        // Page dialogs are suppressed: returning true marks each event handled, so no dialog
        // appears, and cancel() gives a confirm the answer false and a prompt no value.
        this.webView.webChromeClient = object: WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.cancel()
                return true
            }
            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                result?.cancel()
                return true
            }
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.cancel()
                return true
            }

            // Before a page unloads, confirm() lets the navigation go ahead without asking, and
            // the page is then loaded again from the given url, or from an empty string when none
            // is passed.
            override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.confirm()
                webView.loadUrl(url ?: "")
                return true
            }
        }

        this.webView.webViewClient = DashboardWebViewClient(this)

        return root
    }

    /**
     * Each visible button and its larger background twin share the same listener, so tapping
     * either one runs the same branch in onClick.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dashboard_lsva_button.setOnClickListener(this)
        dashboard_lsva_background_button.setOnClickListener(this)

        dashboard_title_text_view.setOnClickListener(this)
        dashboard_list_button.setOnClickListener(this)

        dashboard_time_button.setOnClickListener(this)
        dashboard_time_background_button.setOnClickListener(this)

        dashboard_setting_button.setOnClickListener(this)
        dashboard_setting_background_button.setOnClickListener(this)

        dashboard_refresh_group_image_view.setOnClickListener(this)
        dashboard_refresh_group_background_image_view.setOnClickListener(this)

        dashboardSwipeLayout.setOnRefreshListener(this)
    }

    /**
     * Runs three guarded steps in order. A failure in the first step ends the whole method,
     * because the later steps need the view models; a failure while showing the group section is
     * only logged, and the fetch still runs.
     */
    override fun onResume() {
        super.onResume()

        val groupSetting: Boolean
        try {
            //reset language from settings
            activity?.let { SRPModule.setLocale(it) }

            // A host that is not a MainPageActivity makes the cast throw, and a missing activity
            // throws here; the catch below handles both and skips the rest of onResume.
            mainViewModel = (activity as MainPageActivity?)?.mainViewModel ?: throw Exception("Invalid MainActivity")
            loginViewModel = (activity as MainPageActivity?)?.loginViewModel ?: throw Exception("Invalid MainActivity")

            // The base path is set before any request, so every later call goes to the domain
            // derived from the signed-in user's URL.
            VolleyService.setBasePath(loginViewModel.checkServerDomainTransform(loginViewModel.user.url))

            groupSetting = mainViewModel.checkGroupSetting()
        } catch (e: Exception) {
            e.printStackTrace()
            // Because DEBUG is false, this logs the text of Unit rather than the exception
            // message; the stack trace printed above still carries the detail.
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
            return
        }

        //set group section show or not
        try {
            if(groupSetting) {
                requireView().findViewById<View>(R.id.dashboard_group_name_section).visibility = View.VISIBLE
                // clearCache(true) also deletes disk-cached files, so with groups enabled every
                // resume starts the WebView with an empty cache.
                this.webView.clearCache(true)
            } else {
                requireView().findViewById<View>(R.id.dashboard_group_name_section).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
        }

        try {
            val language = SRPModule.defaultLanguage

            // The group and menu fetch runs again on every resume, after the view models have been
            // set above.
            initialGroupSetting(language, loginViewModel, mainViewModel)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
        }
    }

    /**
     * Clearing both lists and the adapter sections means the next resume redraws from scratch and
     * never shows sections left over from an earlier load.
     */
    override fun onPause() {
        super.onPause()
        dashboardList.clear()
        dashboardNestedList.clear()
        sectionAdapter.removeAllSections()
    }

    /**
     * Resets URL, lists, the shared selectedMenu and the adapter, then starts a new fetch. The
     * spinner is stopped right after the coroutine starts, not when the data arrives.
     */
    override fun onRefresh() {
        try {
            //reset for init dashboard url
            baseDashboardUrl = ""
            dashboardList.clear()
            dashboardNestedList.clear()
            selectedMenu = null
            sectionAdapter.removeAllSections()

            initialGroupSetting(SRPModule.defaultLanguage, loginViewModel, mainViewModel)

            dashboardSwipeLayout.isRefreshing = false
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "onRefresh ${if(DEBUG) e.message else Unit}")
        }
    }

    /**
     * Fetches the group list on the IO dispatcher in GlobalScope, so the work is not tied to the
     * fragment's lifecycle and may finish after a pause. A DashboardList result is stored and may
     * lead to initialMenuOrSRPFrame, which starts a coroutine of its own. A VolleyError with
     * status 500 shows a toast, and any other result is ignored.
     */
    private fun initialGroupSetting(language: String, loginViewModel: LoginViewModel, mainViewModel: MainViewModel) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val headers = JSONObject()
                // The token type and access token travel as header JSON; the request params are
                // empty.
                headers.put("tokenType", loginViewModel.user.tokenType)
                headers.put("Authorization", loginViewModel.user.accessToken)

                val params = JSONObject()
                val result = mainViewModel.getDashboardList(headers, params)
                if(result is DashboardList) {
                    //init group select position
                    mainViewModel.resetGroupSelectedPosition()
                    //save group list into db for init GroupListDialog
                    mainViewModel.saveGroupListAndRefreshView(result)

                    // The menu URL is chosen for the given language and the group position reset
                    // just above, so a fresh load always starts from that position.
                    if(mainViewModel.checkDashboardUrlExist(result)) {
                        initialMenuOrSRPFrame(language, loginViewModel, mainViewModel, mainViewModel.getInitMenuUrl(language, mainViewModel.groupSelectedPosition))
                    }
                } else if(result is VolleyError) {
                    //dashboard group setting no exist error server
                    if(result.networkResponse?.statusCode == 500) {
                        // Error statuses other than 500 end the fetch with no message.
                        showToast(result.networkResponse?.data.toString())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
            }
        }
    }

    /**
     * Picks one of three paths from menuUrl. Null or empty fetches the frame list and draws it. A
     * URL containing "menu-url" sets cookies, checks the saved frame and loads that URL straight
     * into the WebView. Any other URL fetches the menu list and draws it. List results are drawn
     * on the UI thread.
     */
    fun initialMenuOrSRPFrame(language: String, loginViewModel: LoginViewModel, mainViewModel: MainViewModel, menuUrl: String? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                if(menuUrl.isNullOrEmpty()) {
                    val headers = defaultSRPFrameHeaders(language, loginViewModel, mainViewModel)
                    val params = defaultSRPFrameParams(language, loginViewModel, mainViewModel)

                    // The field is replaced from the IO thread and then read on the UI thread by
                    // drawDashboardList and the click handlers.
                    dashboardList = getSRPFrameList(language, headers, params, loginViewModel, mainViewModel)

                    // Old sections are removed just before redrawing, so the adapter never holds
                    // sections from two loads. Views change on the main thread only.
                    activity?.runOnUiThread {
                        sectionAdapter.removeAllSections()

                        //draw dropdown list
                        drawDashboardList(dashboardList)
                    }
                }
                else if(menuUrl.contains("menu-url")){
                    //get cookie for basic token
                    getBasicCookie(loginViewModel.user, mainViewModel)
                    // Cookies are set before the page load is queued. setCookie and loadWebView
                    // both post to the UI thread, so the posted cookie work runs ahead of the
                    // load.
                    VolleyService.setBasePath(loginViewModel.checkServerDomainTransform(loginViewModel.user.url))
                    setCookie(loginViewModel.user.url, loginViewModel.user.tokenType, loginViewModel.user.accessToken)
                    checkSRPFrameExist(language, loginViewModel, mainViewModel)

                    //get SRPMenuList for SRPSetting status bar item update new srp group frame
                    selectedMenu = SRPMenuList()
                    // This synthetic entry has type "url", so parseDashboardLayer takes its "url"
                    // branch and loads the mobile value if one is set, otherwise menuUrl itself.
                    selectedMenu!!.type = "url"
                    selectedMenu!!.url = menuUrl

                    showToast("Draw frame and use cookie")

                    //force draw view for setting item single status
                    parseDashboardLayer(arrayListOf(selectedMenu), 0)

                } else {
                    // Any other non-empty URL leads to the menu-list request rather than the
                    // frame-list request.
                    val headers = defaultSRPFrameHeaders(language, loginViewModel, mainViewModel)
                    val params = defaultSRPFrameParams(language, loginViewModel, mainViewModel)

                    dashboardList = getMenuList(language, headers, params, loginViewModel, mainViewModel)

                    activity?.runOnUiThread {
                        sectionAdapter.removeAllSections()

                        //draw dropdown list
                        drawDashboardList(dashboardList)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
            }
        }
    }

    /**
     * Decodes the access token from Base64 and expects text of the form "name:secret". Anything
     * that splits into more or fewer than two parts on ":" returns without a request; for example,
     * text with two colons gives three parts. A String response becomes the cookie for the user's
     * URL, and other response types are ignored.
     */
    suspend fun getBasicCookie(user: User, mainViewModel: MainViewModel) {
        try {
            // Input that is not valid Base64 makes decode throw IllegalArgumentException, which
            // the catch below logs.
            val auth = Base64.decode(user.accessToken, Base64.DEFAULT)
            val result = String(auth, StandardCharsets.UTF_8)
            val array = result.split(":")
            if(array.size != 2) return

            val params = JSONObject()
            params.put("user", array[0])
            params.put("userName", array[0])
            params.put("password", array[1])
            params.put("type", "standard")

            val body = JSONObject()
            val response = mainViewModel.getBasicCookie(body, params)

            if(response is String) setCookie(user.url, user.tokenType, response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
        }
    }

    /**
     * Checks whether the saved srpName exists for this language. Entry 0 of the frame list is kept
     * as the default and is never matched; only later entries can set flag. For a list [A, B]: a
     * saved name of B with the same language leaves the prefs alone, while a saved name of A finds
     * no match and rewrites the prefs with A's values, which gives the same result.
     */
    suspend fun checkSRPFrameExist(language: String, loginViewModel: LoginViewModel, mainViewModel: MainViewModel) {

        try {
            var flag = false
            var defaultSRPFrame: SRPFrame? = null

            val params = JSONObject()
            // The language argument is only the default for a missing pref key; "en" is used only
            // when srpPref itself is null.
            params.put("language", SRPModule.srpPref?.getString("language", language) ?: "en")
            params.put("orgId", SRPModule.srpPref?.getInt("orgId", 1) ?: 1)

            val frameName = SRPModule.pref?.getString("srpName", "") ?: ""
            val frameList = getSRPFrameList(params.getInt("orgId"), language, loginViewModel, mainViewModel)
            // A response that is not an array, such as an error object, skips the loop and leaves
            // flag false, so the fallback below runs.
            if(frameList is Array<*>) {
                for (i in frameList.indices) {
                    val frame = frameList[i]
                    if(frame is SRPFrame) {
                        if(i == 0) defaultSRPFrame = frame
                        else {
                            if(frameName == frame.srpName && language == frame.language) flag = true
                        }
                    }
                }
            }

            //fall back to the default frame when the saved srpName is not found
            if(!flag) {
                // If nothing matched, the saved frame reverts to the first entry, or to orgId 1
                // and an empty name when the list was empty or not an array.
                SRPModule.srpPref?.edit()?.putInt("orgId", defaultSRPFrame?.orgId ?: 1)?.apply()
                SRPModule.pref?.edit()?.putString("srpName", defaultSRPFrame?.srpName ?: "")?.apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
        }
    }

    /**
     * Returns the raw view-model response, which can be an array or an error object.
     * with(loginViewModel) makes user refer to loginViewModel.user.
     */
    suspend fun getSRPFrameList(
        orgId: Int,
        language: String,
        loginViewModel: LoginViewModel,
        mainViewModel: MainViewModel
    ) = with(loginViewModel) {
        val params = JSONObject()
        params.put("orgId", orgId)
        params.put("language", language)
        val headers = JSONObject()
        headers.put("tokenType", user.tokenType)
        headers.put("Authorization", user.accessToken)
        mainViewModel.getSRPFrameList(headers, params)
    }

    /**
     * Requests the org list with the user's token and passes an array response on to
     * checkOrgIdExist; other responses are ignored.
     */
    suspend fun getOrgList(loginViewModel: LoginViewModel, mainViewModel: MainViewModel) {
        try {
            with(loginViewModel) {
                val headers = JSONObject()
                headers.put("tokenType", user.tokenType)
                headers.put("Authorization", user.accessToken)
                val response = mainViewModel.getOrgList(headers, JSONObject())
                if(response is Array<*>) {
                    mainViewModel.checkOrgIdExist(response)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
        }
    }

    /**
     * Compares dotted versions part by part and returns -1, 0 or 1. Trailing empty parts are
     * dropped, equal leading parts are skipped, and the first differing part is compared as an
     * integer; if one version is a prefix of the other, the longer one wins. Examples: "1.3.10" vs
     * "1.3.1" gives 1, "1.3" vs "1.3.1" gives -1, and "1.3.1." vs "1.3.1" gives 0. A part that is
     * not a number throws NumberFormatException.
     */
    private fun versionCompare(str1: String, str2: String): Int {
        val vals1 = str1.split(".").dropLastWhile { it.isEmpty() }
        val vals2 = str2.split(".").dropLastWhile { it.isEmpty() }
        var i = 0
        while (i < vals1.size && i < vals2.size && vals1[i] == vals2[i]) {
            i++
        }
        return if (i < vals1.size && i < vals2.size) {
            Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])))
        } else {
            Integer.signum(vals1.size - vals2.size)
        }
    }

    /**
     * True only for a String response that contains "empty" or is at least 1.3.1; a non-String
     * response gives false. This method has no try block, so parse errors from versionCompare
     * reach the caller.
     */
    suspend fun getDashboardVersion(loginViewModel: LoginViewModel, mainViewModel: MainViewModel) : Boolean {
        var versionSupport = false
        with(loginViewModel) {
            val headers = JSONObject()
            headers.put("tokenType", user.tokenType)
            headers.put("Authorization", user.accessToken)
            val response = mainViewModel.getDashboardVersion(headers, JSONObject())
            if(response is String) {
                versionSupport = response.contains("empty") || versionCompare(response, "1.3.1") >= 0
            }
        }

        return versionSupport
    }

    /**
     * Sets the base path and cookie, then requests the group list. A response that is not a
     * GroupList makes the cast throw ClassCastException to the caller.
     */
    suspend fun getGroupList(loginViewModel: LoginViewModel, mainViewModel: MainViewModel) {
        with(loginViewModel) {
            // The base path comes from the fragment's own loginViewModel field, while user comes
            // from the parameter brought into scope by with().
            VolleyService.setBasePath(this@DashboardFragment.loginViewModel.checkServerDomainTransform(user.url))
            setCookie(user.url, user.tokenType, user.accessToken)
            val headers = JSONObject()
            headers.put("tokenType", user.tokenType)
            headers.put("Authorization", user.accessToken)
            val response = mainViewModel.getGroupList(headers, JSONObject())
            response as GroupList
        }
    }

    /**
     * Only the user's token type and access token are used; the language and mainViewModel
     * arguments play no part.
     */
    fun defaultSRPFrameHeaders(language: String, loginViewModel: LoginViewModel, mainViewModel: MainViewModel): JSONObject {
        val headers = JSONObject()
        headers.put("tokenType", loginViewModel.user.tokenType)
        headers.put("Authorization", loginViewModel.user.accessToken)

        return headers
    }

    /**
     * Builds the request params from prefs: language (falling back to the argument), orgId
     * (defaulting to 1), and srpName only when it is not empty. With an empty saved name, for
     * example, the object holds just language and orgId.
     */
    fun defaultSRPFrameParams(language: String, loginViewModel: LoginViewModel, mainViewModel: MainViewModel) : JSONObject {
        val params = JSONObject()
        try {
            params.put("language", SRPModule.srpPref?.getString("language", language) ?: "en")
            params.put("orgId", SRPModule.srpPref?.getInt("orgId", 1) ?: 1)
            val srpName = SRPModule.pref?.getString("srpName", "") ?: ""
            if(srpName.isNotEmpty()) {
                params.put("srpName", srpName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "defaultSRPFrameParams ${if(DEBUG) e.message else Unit}")
        }
        return params
    }

    /**
     * Returns the menu entries of the first frame. An empty array stores the language status
     * instead, and other errors give an empty list. A 301, 302 or 303 status repeats the request
     * once with retry set to false, so at most two requests are made.
     */
    suspend fun getSRPFrameList(language: String, headers: JSONObject, params: JSONObject, loginViewModel: LoginViewModel, mainViewModel: MainViewModel, retry: Boolean = true): ArrayList<Any> {
        val dashboardList = ArrayList<Any>()
        val response = mainViewModel.getSRPFrameList(headers, params)
        when(response) {
            is Array<*> -> {
                if(response.isNotEmpty()) {
                    //save default srp
                    mainViewModel.saveSRPFrameOrgAndName(response[0])

                    //draw dropdown list
                    dashboardList.clear()
                    // Only the first frame's menus are drawn, and the same frame supplies the
                    // saved org, name and base URL.
                    dashboardList.addAll(mainViewModel.parseSRPFrameMenuList(response[0]))

                    //set dashboard base url for merge with dashboard url
                    baseDashboardUrl = mainViewModel.parseSRPFrameBaseUrl(response[0])
                }
                //empty srp_taipei response
                else {
                    //save srp status for call refresh token API
                    mainViewModel.saveOrgFrameNameLanguage(language)
                }
            }
            is VolleyError -> {
                try {
                    // A VolleyError without a network response has a null status and falls through
                    // to the empty else branch.
                    when(response.networkResponse?.statusCode) {
                        // On a redirect status the same request is repeated once with freshly
                        // built headers and params, and its list is returned.
                        302,303,301 -> if (retry) {
                            Log.e(TAG, "defaultSRPFrameParams volleyError ${response.networkResponse}")

                            defaultSRPFrameHeaders(language, loginViewModel, mainViewModel).also { headers ->
                                defaultSRPFrameParams(language, loginViewModel, mainViewModel).also { params ->
                                    dashboardList.addAll(getSRPFrameList(language, headers, params, loginViewModel, mainViewModel, false))
                                }
                            }
                        }
                        else -> {}
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
                }
            }
        }

        return dashboardList
    }

    /**
     * Works like getSRPFrameList, but parses the whole array and saves the org using the orgId
     * currently in prefs. The redirect retry builds its params with "en", which only matters when
     * the language pref is missing.
     */
    suspend fun getMenuList(language: String, headers: JSONObject, params: JSONObject, loginViewModel: LoginViewModel, mainViewModel: MainViewModel, retry: Boolean = true): ArrayList<Any> {
        val dashboardList = ArrayList<Any>()
        val response = mainViewModel.getMenuList(headers, params)
        when(response) {
            is Array<*> -> {
                if(response.isNotEmpty()) {
                    //save default srp
                    mainViewModel.saveMenuOrg(language, SRPModule.srpPref?.getInt("orgId", 1), response[0])

                    //draw dropdown list
                    dashboardList.clear()
                    dashboardList.addAll(mainViewModel.parseMenuList(response))
                }
                //empty srp_taipei response
                else {
                    //save srp status for call refresh token API
                    mainViewModel.saveOrgFrameNameLanguage(language)
                }
            }
            is VolleyError -> {
                try {
                    when(response.networkResponse?.statusCode) {
                        302,303,301 -> if (retry) {
                            Log.e(TAG, "getMenuList volleyError ${response.networkResponse}")

                            defaultSRPFrameHeaders("en", loginViewModel, mainViewModel).also { headers ->
                                defaultSRPFrameParams("en", loginViewModel, mainViewModel).also { params ->
                                    dashboardList.addAll(getMenuList(language, headers, params, loginViewModel, mainViewModel, false))
                                }
                            }
                        }
                        else -> {}
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
                }
            }
        }

        return dashboardList
    }

    /**
     * Builds one adapter section per entry whose list starts with a MenuList. Entries that are
     * empty or have another kind of head are skipped, but section numbers still follow
     * dashboardList indexes. sectionSize is set to size minus one; four entries give 3 and an
     * empty list gives -1. Every entry must be an ArrayList, or the cast throws.
     */
    fun drawDashboardList(dashboardList: List<Any>) {
        DashboardExpandableAdapter.sectionSize = dashboardList.size - 1
        dashboardNestedList.clear()
        dashboardList.forEachIndexed { section, any ->
            any as ArrayList<*>
            if(any.size > 0) {
                val layer1 = any[0]
                if(layer1 is MenuList) {
                    //second and third layer items of this section
                    val nestedList = ArrayList<Any>()
                    // Only second and third layer items go into the nested list, so positions in
                    // it do not count the section header.
                    any.forEachIndexed { position, listItem ->
                        if(listItem is MenuSecondList || listItem is MenuThirdList)
                            nestedList.add(listItem)
                    }

                    dashboardNestedList.add(nestedList)

                    //section view click item
                    val itemClickListener = object : OnCustomItemClickListener {
                        // Each section gets its own listener that captures this section's
                        // nestedList. A layer-1 click resolves against the full section list in
                        // dashboardList, and a layer-2 click resolves against nestedList.
                        override fun onItemClick(v: View?, position: Int, sectionIndex: Int) {
                            when (v?.id) {
                                R.id.dashboard_layer1_title_text_view, R.id.dashboard_layer1_relative_layout -> {
                                    // getPositionInSection turns an adapter-wide position into an
                                    // index inside the section; -1 makes parseDashboardLayer fall
                                    // back to element 0.
                                    val ePosition = sectionAdapter.getPositionInSection(position)
                                    val model = this@DashboardFragment.dashboardList[sectionIndex] as ArrayList<*>
                                    selectedMenu = parseDashboardLayer(model, ePosition)

                                    //hide dashboard list when the selected item has url
                                    if (!selectedDashboardUrl.isNullOrEmpty()) {
                                        // The list button selected together with an invisible
                                        // background is the closed state that onClick toggles.
                                        requireView().findViewById<ImageButton>(R.id.dashboard_list_button).isSelected = true
                                        requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.INVISIBLE
                                    }

                                    sectionAdapter.notifyDataSetChanged()
                                }
                                R.id.dashboard_layer2_relative_layout -> {
                                    val ePosition = sectionAdapter.getPositionInSection(position)
                                    selectedMenu = parseDashboardLayer(nestedList, ePosition)
                                    if (!selectedDashboardUrl.isNullOrEmpty())
                                        requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.INVISIBLE
                                    sectionAdapter.notifyDataSetChanged()
                                }
                                else -> sectionAdapter.notifyDataSetChanged()
                            }
                        }

                    }

                    val title = (layer1 as MenuList).title ?: ""

                    //for espresso testing
                    if(SRPModule.application == null) {
                        val targetContext = InstrumentationRegistry.getInstrumentation().targetContext
                        sectionAdapter.addSection(DashboardExpandableAdapter(section, title, nestedList, itemClickListener, targetContext))
                    }
                    else sectionAdapter.addSection(DashboardExpandableAdapter(section, title, nestedList, itemClickListener))
                }
            }
        }

        (nestedRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // A new layout manager is attached on every draw, prefetching up to ten items.
        nestedRecyclerView.layoutManager = LinearLayoutManager(context).apply {
            initialPrefetchItemCount = 10
            isItemPrefetchEnabled = true
        }

        // Fixed size tells the recycler that adapter changes never change its own size.
        nestedRecyclerView.setHasFixedSize(true)

        nestedRecyclerView.adapter = sectionAdapter
    }

    /**
     * Expands the section found at selectSection. When both indexes are non-negative it selects an
     * item: the section's own list when the in-section position is -1, otherwise the nested list
     * at that position. The menu list is then shown or hidden depending on whether the selection
     * produced a URL. Cast or index errors are logged.
     */
    fun expandSelectedDashboard(dashboardList: ArrayList<Any>, selectSection: Int, selectPosition: Int) {
        try {
            val layer1Section = sectionAdapter.getSectionForPosition(selectSection) as DashboardExpandableAdapter
            layer1Section.setExpanded(true)

            when {
                selectSection < 0 || selectPosition < 0 -> {

                }
                else -> {
                    val ePosition = sectionAdapter.getPositionInSection(selectPosition)
                    val model = dashboardList[selectSection] as ArrayList<*>
                    selectedMenu = if(ePosition == -1) {
                        parseDashboardLayer(model, ePosition)
                    } else {
                        parseDashboardLayer(dashboardNestedList[selectSection] as ArrayList<*>, ePosition)
                    }
                }
            }

            //show dashboard recyclerView when the selected item has no url, otherwise hide it
            if (selectedDashboardUrl.isNullOrEmpty()) {
                requireView().findViewById<ImageButton>(R.id.dashboard_list_button).isSelected = false
                requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageButton>(R.id.dashboard_list_button).isSelected = true
                requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.INVISIBLE
            }

            sectionAdapter.notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
        }
    }

    /**
     * Stores the selection in DashboardExpandableAdapter's static fields. With no selectedItem,
     * the first child with a URL is picked only when nothing was selected (-1, -1), and a child
     * flagged selected replaces it and stops the scan. With a selectedItem, the scan stops at the
     * first child with the same id and title. Every child must be an SRPMenuList.
     */
    fun getSelectedDashboard(dashboardList: ArrayList<Any>, selectedItem: SRPMenuList?) {
        try {
            var flag = false
            val section = DashboardExpandableAdapter.selectedSection
            val position = DashboardExpandableAdapter.selectedPosition

            //auto select the first item with url when nothing is selected yet
            var disableAutoSelect = (section == -1) && (position == -1)

            for (s in 0 until dashboardList.size) {
                val any = dashboardList[s] as ArrayList<*>
                if (any.size > 0) {
                    // Position starts at the section index and grows by one per child; the third
                    // child of section 2 is stored as position 4.
                    var p = s
                    for (child in any) {
                        child as SRPMenuList
                        if(selectedItem == null) {
                            if(disableAutoSelect) {
                                if (!child.url.isNullOrEmpty()) {
                                    DashboardExpandableAdapter.selectedSection = s
                                    DashboardExpandableAdapter.selectedPosition = p
                                    disableAutoSelect = false
                                }
                            }

                            //frame url position under selected group
                            if (child.selected == true) {
                                DashboardExpandableAdapter.selectedSection = s
                                DashboardExpandableAdapter.selectedPosition = p
                                flag = true
                                // break only leaves the child loop; the flag check after it ends
                                // the whole scan.
                                break
                            }
                        } else {
                            //compare id and title for the selected item
                            if(child.id == selectedItem.id && child.title == selectedItem.title) {
                                DashboardExpandableAdapter.selectedSection = s
                                DashboardExpandableAdapter.selectedPosition = p
                                flag = true
                                break
                            }
                        }
                        p++
                    }
                }
                if(flag) return
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
        }
    }

    /**
     * The toast is posted to the UI thread, so callers on IO threads can use it; with no activity
     * nothing is shown.
     */
    fun showToast(message: String) {
        try {
            activity?.runOnUiThread {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
        }
    }

    /**
     * Resolves one menu item to a URL and loads it; -1 means element 0. By type: "dash-db" gives
     * "/mobile" plus url, "url" gives mobile or else url, "dashboard" gives "/mobile" plus mobile
     * or dashboard, and anything else gives an empty string. For example, dash-db with url "/d/x"
     * loads baseDashboardUrl + "/mobile/d/x". An item that is not an SRPMenuList returns null with
     * an empty title and URL.
     */
    private fun parseDashboardLayer(expandList: ArrayList<*>, position: Int): SRPMenuList? {
        var menu: SRPMenuList? = null
        val item = if (position == -1) expandList[0] else expandList[position]
        var title = ""
        var type = ""
        var url = ""
        if (item is SRPMenuList) {
            menu = item
            title = item.title ?: ""
            type = item.type ?: ""
            url = when (type) {
                "dash-db" -> "/mobile" + (item.url ?: "")
                "url" -> item.mobile ?: item.url ?: ""
                "dashboard" -> "/mobile" + (item.mobile ?: item.dashboard ?: "")
                else -> ""
            }
        }

        if (isAdded) {
            requireView().findViewById<TextView>(R.id.dashboard_title_text_view).text = title
        }

        // Stored even when empty, so callers can tell that this item opened nothing.
        selectedDashboardUrl = url
        if (url.isNotEmpty()) {
            when (type) {
                "url" -> {
                    this.webView.visibility = View.VISIBLE
                    loadWebView(url)
                }
                "dash-db", "dashboard" -> loadWebView(baseDashboardUrl + url)
            }
        } else if (type != "dash-folder" && position != -1) {
            showToast("dashboard url null")
        }

        // Both controller buttons are hidden on every call; a loaded page can show them again
        // through changeDashboardControllerStatus.
        requireView().findViewById<ImageButton>(R.id.dashboard_lsva_button).visibility = View.INVISIBLE
        requireView().findViewById<ImageButton>(R.id.dashboard_time_button).visibility = View.INVISIBLE
        return menu
    }

    /**
     * With orgId 3, "/mobile/x" becomes "/mobile/x?orgId=3" and "/mobile/x?a=1" becomes
     * "/mobile/x?a=1&orgId=3"; orgId comes from prefs and defaults to 1.
     */
    fun loadWebView(url: String) {
        activity?.runOnUiThread {
            try {
                //add support for url include orgId
                val orgId = SRPModule.srpPref?.getInt("orgId", 1) ?: 1
                // The orgId is appended before decoding, after "&" when the URL already has a query
                // string. The whole result is URL-decoded, so any %-escapes in the incoming URL
                // are turned back into raw characters.
                val decodeUrl = URLDecoder.decode(url + (if (url.contains("?")) "&" else "?") + "orgId=${orgId}", "UTF-8")

                this.webView.loadUrl(decodeUrl)
            } catch (e: Exception) {
                Log.e(TAG, "loadWebView exception " + e.localizedMessage)
            }
        }
    }

    /**
     * Puts orgId into the caller's JSONObject, which changes that object, then builds the query
     * with getUrl and decodes the result before loading it.
     */
    fun loadWebView(url: String, params: JSONObject) {
        activity?.runOnUiThread {
            try {
                //add support for url include orgId
                val orgId = SRPModule.srpPref?.getInt("orgId", 1) ?: 1
                params.put("orgId", orgId)
                val decodeUrl = URLDecoder.decode(getUrl(url, params), "UTF-8")
                this.webView.loadUrl(decodeUrl)
            } catch (e: Exception) {
                Log.e(TAG, "loadWebView exception " + e.localizedMessage)
            }
        }
    }

    /**
     * Shows the group picker, which cannot be dismissed by back or an outside tap. Indexes from
     * the dialog are read from mainViewModel.groupListItem, in the same order as the names onClick
     * builds. Choosing a group with a blank URL greys the OK button; pressing OK on such a group
     * only shows a toast and keeps the dialog open.
     */
    private fun drawGroupList(language: String, groupList: ArrayList<String>, selectedPosition: Int) {
        val groupListDialog = GroupListDialog.newInstance("Group List", groupList, selectedPosition)
        groupListDialog.isCancelable = false

        groupListDialog.setOnSelect {
            try {
                val groupName = mainViewModel.groupListItem[it]
                requireView().findViewById<TextView>(R.id.dashboard_group_name_text_view).text = groupName.name

                when {
                    groupName.dashboard_url.isNullOrBlank() -> {
                        showToast("dashboard url is null")
                        groupListDialog.setPositiveButtonGrey()
                    }
                    else -> {
                        groupListDialog.setPositiveButtonBlue()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "drawGroupList onSelect ${if(DEBUG) e.message else Unit}")
            }
        }

        groupListDialog.setOnOK {
            try {
                val groupName = mainViewModel.groupListItem[it]
                requireView().findViewById<TextView>(R.id.dashboard_group_name_text_view).text = groupName.name

                when {
                    groupName.dashboard_url.isNullOrBlank() -> showToast("dashboard url is null")
                    else -> {
                        // On a valid group the old sections are cleared and the chosen position is
                        // stored before the new load starts, then the dialog closes.
                        sectionAdapter.removeAllSections()
                        sectionAdapter.notifyDataSetChanged()

                        //record selected group position
                        mainViewModel.setGroupSelectedPosition(it)

                        initialMenuOrSRPFrame(language, loginViewModel, mainViewModel, groupName.dashboard_url)

                        groupListDialog.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "drawGroupList onOK ${if(DEBUG) e.message else Unit}")
            }
        }

        groupListDialog.setOnCancel (DrawGroupListCancel(groupListDialog))

        // Without an activity the dialog is never shown.
        activity?.supportFragmentManager?.let {
            groupListDialog.show(it, "Group List")
        }
    }

    /**
     * Sets WebView cookies on the UI thread and allows third-party cookies. A token type other
     * than "Basic", null included, builds an EIToken cookie whose domain is the URL from a fixed
     * marker substring onward, or the whole URL when the marker is absent. That cookie is set for
     * the URL and for a second URL with "dashboard" swapped for another path word. A "Basic" type
     * stores the access token as the raw cookie text.
     */
    fun setCookie(url: String?, tokenType: String?, accessToken: String?) {
        activity?.runOnUiThread {
            try {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this@DashboardFragment.webView, true)

                if(tokenType != "Basic") {
                    val p = url?.indexOf("wise-paas") ?: -1
                    val tempUrl = if(p == -1) url else url?.substring(p)
                    val cookie = "EIToken=${accessToken}; domain=${tempUrl}"

                    // A null or empty URL sets no cookie in this branch.
                    if(!url.isNullOrEmpty()) {

                        // replace swaps every occurrence of the word, not just the first.
                        val newUrl = url.replace("dashboard", "saas-composer")

                        CookieManager.getInstance().setCookie(url, cookie)
                        CookieManager.getInstance().setCookie(newUrl, cookie)
                    }
                } else {
                    CookieManager.getInstance().setCookie(url, accessToken)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
            }
        }
    }

    /**
     * Appends each params key that does not already appear anywhere in the URL text, so key "id"
     * is skipped if the URL contains "grid". The separator is "?" only for the key at index 0;
     * index counts skipped keys too. A value equal to its key is appended bare. For example, "/a"
     * with {orgId:3} gives "/a?orgId=3"; empty params return the URL unchanged.
     */
    private fun getUrl(url: String, params: JSONObject): String {
        if(params.length() <= 0) return url

        var symbol = "?"
        val builder = StringBuilder(url)
        val it: Iterator<String> = params.keys()
        var index = 0
        while (it.hasNext()) {
            val key = it.next()
            //if params exist in url, do nothing
            if (!url.contains(key)) {
                symbol = if (index == 0) "?" else "&"
                if (key == params.getString(key)) builder.append("$symbol$key") else builder.append("$symbol$key=${params.getString(key)}")
            }
            index++
        }
        return builder.toString()
    }

    /**
     * Opens a non-empty URL in a Custom Tab with a fixed toolbar colour; with no context nothing
     * opens, and an empty URL only shows a toast.
     */
    fun openChromeTab(url: String) {
        when {
            url.isNotEmpty() -> {
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(Color.parseColor("#008CD6"))
                val customTabsIntent = builder.build()
                context?.let { customTabsIntent.launchUrl(it, Uri.parse(url)) }
            }
            else -> showToast("openChromeTab url is null")
        }
    }

    /**
     * An inner class so the methods can reach the fragment's views; malformed JSON or a missing
     * key throws JSONException, which each method logs.
     */
    inner class JSInterface {
        /**
         * Sets the dashboard title from the "showName" field of the JSON the page passes in.
         */
        @JavascriptInterface
        fun changeDashboard(jsonString: String) {
            activity?.runOnUiThread (
                Runnable {
                    try {
                        requireView().findViewById<TextView>(R.id.dashboard_title_text_view).text = JSONObject(jsonString).getString("showName")
                    } catch (e: Exception) {
                        Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
                    }
                }
            )
        }

        /**
         * Toggles one controller by the "type" field: "LSVA" or "time". Each call flips the
         * button, its label and its background button together, judged by the button's current
         * visibility; an invisible button becomes visible with its background enabled. Any other
         * type does nothing.
         */
        @JavascriptInterface
        fun changeDashboardControllerStatus(jsonString: String) {
            activity?.runOnUiThread (
                Runnable {
                    try {
                        when(JSONObject(jsonString).getString("type")) {
                            "LSVA" -> {
                                if(requireView().findViewById<ImageButton>(R.id.dashboard_lsva_button).visibility == View.INVISIBLE) {
                                    requireView().findViewById<ImageButton>(R.id.dashboard_lsva_button).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.dashboard_lsva_text_view).visibility = View.VISIBLE
                                    requireView().findViewById<Button>(R.id.dashboard_lsva_background_button).isEnabled = true
                                } else {
                                    requireView().findViewById<ImageButton>(R.id.dashboard_lsva_button).visibility = View.INVISIBLE
                                    requireView().findViewById<TextView>(R.id.dashboard_lsva_text_view).visibility = View.INVISIBLE
                                    requireView().findViewById<Button>(R.id.dashboard_lsva_background_button).isEnabled = false
                                }
                            }
                            "time" -> {
                                if(requireView().findViewById<ImageButton>(R.id.dashboard_time_button).visibility == View.INVISIBLE) {
                                    requireView().findViewById<ImageButton>(R.id.dashboard_time_button).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.dashboard_time_text_view).visibility = View.VISIBLE
                                    requireView().findViewById<Button>(R.id.dashboard_time_background_button).isEnabled = true
                                } else {
                                    requireView().findViewById<ImageButton>(R.id.dashboard_time_button).visibility = View.INVISIBLE
                                    requireView().findViewById<TextView>(R.id.dashboard_time_text_view).visibility = View.INVISIBLE
                                    requireView().findViewById<Button>(R.id.dashboard_time_background_button).isEnabled = false
                                }
                            }
                            else -> {
                                //nothing
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
                    }
                }
            )
        }
    }

    /**
     * Only acts while the list is open, putting it into the same closed state that onClick uses.
     */
    private fun hideDashboardRecyclerView() {
        //hide dashboard recyclerView for other button click while dashboard recyclerView showing
        if(requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility == View.VISIBLE) {
            requireView().findViewById<ImageButton>(R.id.dashboard_list_button).isSelected = true
            requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.INVISIBLE
        }
    }

    /**
     * -1 for both is the "nothing selected" state that lets getSelectedDashboard auto-select the
     * first item with a URL.
     */
    fun resetDashboardList() {
        DashboardExpandableAdapter.selectedSection = -1
        DashboardExpandableAdapter.selectedPosition = -1
        sectionAdapter.notifyDataSetChanged()
    }


    /**
     * selectedMenu is static, so every instance shares it; the click handlers and
     * initialMenuOrSRPFrame write it and onRefresh clears it.
     */
    companion object {
        private const val DEBUG = false
        private const val TAG = "DashboardFragment"
        var selectedMenu: SRPMenuList? = null

        @JvmStatic
        fun newInstance(): DashboardFragment {
            return DashboardFragment()
        }
    }

    /**
     * Dispatches by view id. The group button opens the picker; the title and list button toggle
     * the menu list; the LSVA and time buttons call the page's openDialog and close the list; the
     * settings buttons hide navigation and move to the settings screen. Exceptions are logged.
     */
    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.dashboard_refresh_group_image_view, R.id.dashboard_refresh_group_background_image_view -> {
                    //show group name list
                    val nameList = ArrayList<String>()
                    val groupListItem = mainViewModel.groupListItem
                    val size = groupListItem.size
                    for (i in 0 until size) {
                        val groupListItemObj = groupListItem[i]
                        nameList.add(groupListItemObj.name)
                    }
                    drawGroupList(SRPModule.defaultLanguage, nameList, mainViewModel.groupSelectedPosition)
                }

                R.id.dashboard_title_text_view, R.id.dashboard_list_button -> {
                    if (requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility != View.VISIBLE) {
                        requireView().findViewById<ImageButton>(R.id.dashboard_list_button).isSelected = false
                        requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageButton>(R.id.dashboard_list_button).isSelected = true
                        requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.INVISIBLE
                    }
                }

                R.id.dashboard_lsva_button, R.id.dashboard_lsva_background_button -> {
                    // The LSVA action goes ahead only while the list button is visible, and then
                    // the list is closed.
                    if (requireView().findViewById<ImageButton>(R.id.dashboard_list_button).visibility != View.VISIBLE)
                        return
                    // A javascript: URL runs openDialog in the current page instead of navigating
                    // away.
                    this.webView.loadUrl("javascript:openDialog('LSVA')")
                    hideDashboardRecyclerView()
                }

                R.id.dashboard_time_button, R.id.dashboard_time_background_button -> {
                    if (requireView().findViewById<ImageButton>(R.id.dashboard_time_button).visibility != View.VISIBLE)
                        return
                    this.webView.loadUrl("javascript:openDialog('time')")
                    hideDashboardRecyclerView()
                }

                R.id.dashboard_setting_button, R.id.dashboard_setting_background_button -> {
                    try {
                        //hide navigation for within logo and group
                        (activity as MainPageActivity).hideNavigation()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
                    }

                    findNavController().navigate(R.id.action_fragment_dashboard_to_fragment_dashboard_setting)
                }
                else -> return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, (if(DEBUG) e.message else Unit).toString())
        }

    }

    /**
     * Returning true reports the long click as handled, so nothing else acts on it.
     */
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
