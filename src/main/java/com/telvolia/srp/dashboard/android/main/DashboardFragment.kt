/*
 * Shows a menu of dashboards and loads the chosen page into a WebView, using the logged-in user
 * from the activity's view models. On resume it may first swap a Basic token for a cookie, then
 * reads the group setting and goes either through a group list or straight to the dashboard
 * version request. Menu data comes from either a menu request or a frame request on IO coroutines,
 * and results go back to the UI thread to draw the list, pick the selected entry and load its URL.
 * The selected section and position live in static fields on DashboardExpandableAdapter, and the
 * chosen menu lives in the companion object, so a selection outlives any one instance. Page
 * scripts call back through the JavaScript interface, and buttons send script calls into the page.
 */
package com.telvolia.srp.dashboard.android.main

import android.annotation.SuppressLint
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
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.MainActivity
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.util.sectionadapter.SectionedRecyclerViewAdapter
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel
import com.telvolia.srp.dashboard.android.viewmodel.UserViewModel
import com.telvolia.srpmodule.android.common.data.srpframe.SRPMenuList
import com.telvolia.srpmodule.android.common.volley.VolleyService
import com.android.volley.VolleyError
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import kotlin.jvm.JvmStatic
import kotlin.math.sign

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class DashboardFragment : Fragment(), View.OnClickListener, View.OnLongClickListener {
    private lateinit var webView: WebView

    internal lateinit var loginViewModel: LoginViewModel
    internal lateinit var mainViewModel: MainViewModel
    private lateinit var userViewModel: UserViewModel

    lateinit var nestedRecyclerView: RecyclerView
    /**
     * Rebuilt from the menu data, and asked for an item's position within its section when a
     * dashboard is chosen; its sections are cleared when another group is picked.
     */
    var sectionAdapter = SectionedRecyclerViewAdapter()
    /**
     * Indexed by the same section numbers as dashboardList; getSelectedDashboard reads the entry
     * for the selected section when the adapter reports a position inside it.
     */
    var dashboardNestedList: ArrayList<Any> = arrayListOf()

    /**
     * Prefix for "dashboard" and "dash-db" paths; the frame response sets it, and when it is still
     * empty the login URL is used.
     */
    private var baseDashboardUrl: String? = null
    private var defaultURL = ""
    /**
     * Path or full URL of the current menu item; when it is empty the menu overlay is shown
     * instead of the page.
     */
    var selectedDashboardUrl: String? = null

    private var dialogStatus: Boolean = false
    private var dialog: AlertDialog? = null

    /**
     * List of sections, each an ArrayList of SRPMenuList. It is replaced on an IO coroutine and
     * then read on the UI thread by getSelectedDashboard.
     */
    private var dashboardList: ArrayList<Any> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_dashboard, container, false)
        nestedRecyclerView = rootView.findViewById(R.id.dashboard_recycler_view)
        webView = rootView.findViewById(R.id.dashboard_webview)

        // Page scripts reach changeDashboard and changeDashboardControllerStatus under the name
        // appJsInterface; this needs JavaScript enabled below.
        webView.addJavascriptInterface(JSInterface(), "appJsInterface")
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.setBackgroundColor(Color.BLACK)
        val webSettings = webView.settings
        // JavaScript is needed for the page itself, for the bridge above and for the javascript:
        // calls sent from onClick.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // Compatibility mode lets an https page load some http subresources instead of blocking
        // all of them.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.webChromeClient = DashboardWebChromeClient()

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.e(TAG, "onReceivedHttpError ${errorResponse?.statusCode} ${request?.url} ${errorResponse?.data}")
            }

            // URLs that contain both the fixed host marker and "mobile" are loaded through
            // loadWebView, so they get URL-decoded, and true tells the WebView not to load them
            // itself. Every other URL returns false and loads as normal.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString()
                if (!url.isNullOrEmpty() && url.contains("wise-paas") && url.contains("mobile")) {
                    if (!url.contains("https://")) {
                        val httpsUrl = url.replace("http://", "https://")
                        loadWebView(httpsUrl)
                    } else {
                        loadWebView(url)
                    }
                    return true
                }
                return false
            }

        }
        return rootView
    }

    /**
     * Both the icon and the larger background button behind it get this fragment as listener, so
     * onClick handles each pair as one action.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.findViewById<BottomNavigationView>(R.id.nav_main)?.visibility = View.VISIBLE

        requireView().findViewById<ImageButton>(R.id.dashboard_lsva_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.dashboard_lsva_background_button).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.dashboard_title_text_view).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.dashboard_list_button).setOnClickListener(this)

        requireView().findViewById<ImageButton>(R.id.dashboard_time_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.dashboard_time_background_button).setOnClickListener(this)

        requireView().findViewById<ImageButton>(R.id.dashboard_setting_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.dashboard_setting_background_button).setOnClickListener(this)


        requireView().findViewById<ImageView>(R.id.dashboard_refresh_group_image_view).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.dashboard_refresh_group_background_image_view).setOnClickListener(this)
    }

    /**
     * Runs on every resume, so the dashboard flow restarts each time the fragment comes back.
     */
    override fun onResume() {
        super.onResume()
        try {
            // If the host is not a MainActivity, the cast or this throw is caught below, and
            // nothing else in the block runs.
            mainViewModel = (activity as MainActivity?)?.mainViewModel ?: throw Exception("Invalid MainActivity")
            loginViewModel = (activity as MainActivity?)?.loginViewModel ?: throw Exception("Invalid MainActivity")
            if (activity != null) {
                MyApp.setLocale(activity!!)
            }
            VolleyService.basePath = loginViewModel.user.url

            // With a Basic token the cookie has to be fetched first, and getBasicCookie then calls
            // getGroupSetting itself. Other token types go on only while the user is valid.
            if (loginViewModel.user.tokenType == "Basic") {
                getBasicCookie(loginViewModel.user.accessToken)
            } else {
                if (loginViewModel.user.isValid) {
                    getGroupSetting()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "$e")
        }
    }

    /**
     * Authorization is the Base64 text of "user:password". The decoded text is split at the first
     * colon only, so a password may itself contain colons. Text without a colon returns quietly
     * and the flow stops there.
     */
    private fun getBasicCookie(Authorization: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val basicString = Base64.decode(Authorization, Base64.DEFAULT)
                val authArray = String(basicString, StandardCharsets.UTF_8).split(":", limit = 2)
                if (authArray.size != 2) {
                    return@launch
                }
                val param = JSONObject().apply {
                    put("user", authArray[0])
                    put("userName", authArray[0])
                    put("password", authArray[1])
                    put("type", "standard")
                    put("tokenType", this@DashboardFragment.loginViewModel.user.tokenType)
                    put("Authorization", this@DashboardFragment.loginViewModel.user.accessToken)
                }
                // Only a String result counts as success. It becomes the cookie value for the
                // login URL, and then the group flow goes on from this IO thread.
                val result = mainViewModel.getBasicCookie(param)
                if (result is String) {
                    Log.d(TAG, "getBasicCookie result received")
                    setCookie(loginViewModel.user.url, loginViewModel.user.tokenType, result)
                    getGroupSetting()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "$e")
            }
        }
    }

    /**
     * mainViewModel.getGroupSetting runs on the caller's thread (IO after getBasicCookie, main
     * after onResume). Only the view changes that follow are posted to the UI thread.
     */
    private fun getGroupSetting() {
        val groupSetting = mainViewModel.getGroupSetting()
        activity?.runOnUiThread {
            try {
                if (groupSetting) {
                    requireView().findViewById<View>(R.id.dashboard_group_name_section).visibility = View.VISIBLE
                    // Cache is cleared before switching to group mode, so pages cached for another
                    // group's URL are not reused.
                    webView.clearCache(true)
                    getGroupList()
                } else {
                    requireView().findViewById<View>(R.id.dashboard_group_name_section).visibility = View.GONE
                    VolleyService.basePath = loginViewModel.user.url
                    getDashboardVersion(loginViewModel.user.url)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "$e")
            }
        }
    }

    /**
     * Compares dotted version strings part by part and returns -1, 0 or 1. Example: "1.2.10" vs
     * "1.2.9" matches up to index 2, then 10 vs 9 gives 1. "1.2" vs "1.2.0" runs out of parts
     * first, so the longer one is greater and the result is -1. Trailing empty parts are dropped,
     * so "1.2." equals "1.2". A differing part that is not a number throws NumberFormatException.
     */
    fun versionCompare(v1: String, v2: String): Int {
        val vals1 = v1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val vals2 = v2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var i = 0
        while (i < vals1.size && i < vals2.size && vals1[i] == vals2[i]) {
            i++
        }
        return if (i < vals1.size && i < vals2.size) {
            vals1[i].toInt().compareTo(vals2[i].toInt()).sign
        } else vals1.size.compareTo(vals2.size).sign
    }

    fun getOrgList(baseUrl: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val param = JSONObject().apply {
                    put("tokenType", loginViewModel.user.tokenType)
                    put("Authorization", loginViewModel.user.accessToken)
                }
                val result = mainViewModel.getOrgList(param)
                // A non-array result skips the org check, but the dashboard list is still
                // requested.
                if (result is Array<*>) {
                    mainViewModel.checkOrgIdExist(result.toCollection(ArrayList()))
                }

                getDashboardList(baseUrl)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "$e")
            }
        }
    }

    fun getDashboardVersion(baseUrl: String) {
        GlobalScope.launch(Dispatchers.IO) {
            fetchDashboardVersion(baseUrl)
        }
    }

    private fun getGroupList() {
        // A group list that is already loaded uses the stored selection directly; otherwise the
        // list is fetched on IO after the cookie is set for the login URL.
        if (mainViewModel.groupListItem.size > 0) {
            val groupListItem = mainViewModel.getGroupListItem()
            requireView().findViewById<TextView>(R.id.dashboard_group_name_text_view).text = groupListItem?.name ?: ""
            // A blank URL shows a toast and stops. No version request is made for that group.
            if (groupListItem?.dashboard_url.isNullOrBlank()) {
                Toast.makeText(context, "dashboard url is null", Toast.LENGTH_LONG).show()
            } else {
                VolleyService.basePath = groupListItem?.dashboard_url ?: ""
                getDashboardVersion(groupListItem?.dashboard_url ?: "")
            }
        } else {
            VolleyService.basePath = loginViewModel.user.url
            setCookie(loginViewModel.user.url, loginViewModel.user.tokenType, loginViewModel.user.accessToken)
            GlobalScope.launch(Dispatchers.IO) {
                loadGroupList()
            }
        }
    }

    /**
     * baseUrl only decides whether the cookie is set. The cookie itself always targets the login
     * URL. mainViewModel.isMenu then picks the menu request or the frame request.
     */
    fun getDashboardList(baseUrl: String) {
        if (baseUrl.isNotEmpty()) {
            setCookie(loginViewModel.user.url, loginViewModel.user.tokenType, loginViewModel.user.accessToken)
        }

        val isMenu = mainViewModel.isMenu
        val param = getSRPFrameParams()
        if (isMenu) {
            getMenuList(param)
        } else {
            getSRPFrameList(param)
        }
    }

    /**
     * Builds the request body from saved preferences: language (fallback "en"), orgId (fallback
     * 1), srpName only when not empty, plus the token. An exception is logged and the params
     * filled so far are returned.
     */
    private fun getSRPFrameParams(): JSONObject {
        val param = JSONObject()
        try {
            val srpLanguage = MyApp.srpPref?.getString("language", MyApp.DEFAULT_LANG) ?: "en"
            param.put("language", srpLanguage)
            param.put("orgId", MyApp.srpPref?.getInt("orgId",1) ?: 1)
            val srpName = MyApp.pref?.getString("srpName", "") ?: ""
            if (srpName.isNotEmpty()) {
                param.put("srpName", srpName)
            }
            param.put("tokenType", loginViewModel.user.tokenType)
            param.put("Authorization", loginViewModel.user.accessToken)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "getSRPFrameParams $e")
        }
        return param
    }

    /**
     * The result is either an array of frames or a VolleyError. Only the first frame is used: it
     * is saved, and gives both the menu sections and the base dashboard URL.
     */
    private fun getSRPFrameList(param: JSONObject, retry: Boolean = true) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = mainViewModel.getSRPFrameList(param)
            if (result is Array<*>) {
                if (result.isNotEmpty()) {
                    mainViewModel.saveSRPFrameOrgAndName(result[0])
                    dashboardList.clear()
                    dashboardList = mainViewModel.parseSRPFrameMenuList(result[0])
                    baseDashboardUrl = mainViewModel.parseSRPFrameBaseUrl(result[0])
                    drawDashboardList(dashboardList)
                    if (baseDashboardUrl.isNullOrEmpty()) {
                        baseDashboardUrl = loginViewModel.user.url
                    }
                    getSelectedDashboard()
                } else if (result.isEmpty()) {
                    // An empty array still saves org, frame name and language, but the list is not
                    // redrawn and nothing is selected.
                    mainViewModel.saveOrgFrameNameLanguage()
                }
            } else if (result is VolleyError) {
                try {
                    val statusCode = result.networkResponse?.statusCode
                    // A redirect is asked again once, with fresh params
                    if (retry && (statusCode == 301 || statusCode == 302 || statusCode == 303)) {
                        // Any other error, or a second redirect after the retry, ends the flow
                        // without a message to the user.
                        Log.e(TAG, "getSRPFrameList volleyError ${result.networkResponse}")
                        val newParam = getSRPFrameParams()
                        getSRPFrameList(newParam, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, "$e")
                }
            }
        }
    }

    /**
     * Works like getSRPFrameList, but the whole array is parsed into sections and the base URL is
     * not read from the response. The value from earlier is kept, or the login URL is used.
     */
    private fun getMenuList(param: JSONObject, retry: Boolean = true) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = mainViewModel.getMenuList(param)
            if (result is Array<*>) {
                if (result.isNotEmpty()) {
                    val orgId = MyApp.srpPref?.getInt("orgId",1)
                    mainViewModel.saveMenuOrg(orgId, result[0])
                    dashboardList.clear()
                    dashboardList = mainViewModel.parseMenuList(result)
                    drawDashboardList(dashboardList)
                    if (baseDashboardUrl.isNullOrEmpty()) {
                        baseDashboardUrl = loginViewModel.user.url
                    }
                    getSelectedDashboard()
                } else if (result.isEmpty()) {
                    mainViewModel.saveOrgFrameNameLanguage()
                }
            } else if (result is VolleyError) {
                try {
                    val statusCode = result.networkResponse?.statusCode
                    if (retry && (statusCode == 301 || statusCode == 302 || statusCode == 303)) {
                        Log.e(TAG, "getMenuList volleyError ${result.networkResponse}")
                        val newParam = getSRPFrameParams()
                        getMenuList(newParam, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, "$e")
                }
            }
        }
    }

    /**
     * List drawing is posted to the UI thread because both callers run on IO coroutines.
     */
    private fun drawDashboardList(dataList: List<Any?>) {
        activity?.runOnUiThread(DrawDashboardListRunnable(this, dataList))
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun getSelectedDashboard() {
        activity?.runOnUiThread {
            try {
                var isMatch: Boolean
                val expandSection= DashboardExpandableAdapter.selectedSection
                val matchPosition = DashboardExpandableAdapter.selectedPosition
                val noSelected = (expandSection == RecyclerView.NO_POSITION && matchPosition == RecyclerView.NO_POSITION)
                var selectPosition = 0
                for (section in 0 until dashboardList.size) {
                    val sectionList = dashboardList[section] as ArrayList<*>
                    if (sectionList.isNotEmpty()) {
                        for (position in 0 until sectionList.size) {
                            val menuData = sectionList[position] as SRPMenuList
                            isMatch = if (noSelected) {
                                menuData.selected ?: false
                            } else {
                                if (menuData.id == selectedMenu?.id && menuData.title == selectedMenu?.title) {
                                    true
                                } else false
                            }
                            if (isMatch) {
                                DashboardExpandableAdapter.selectedSection = section
                                DashboardExpandableAdapter.selectedPosition = selectPosition
                                // This break leaves only the inner loop, so later sections are
                                // still scanned, and a later match overwrites the stored section
                                // and position.
                                break
                            }
                            selectPosition += 1
                        }
                    }
                }

                val selectedSection = DashboardExpandableAdapter.selectedSection
                val selectedPosition = DashboardExpandableAdapter.selectedPosition
                if (selectedSection >= 0) {
                    val positionInSection = sectionAdapter.getPositionInSection(selectedPosition)
                    val expandList = dashboardList[selectedSection] as ArrayList<*>
                    // When the adapter reports no position inside a section, the section's first
                    // item is opened from dashboardList. Otherwise the item comes from the
                    // matching entry of dashboardNestedList.
                    if (positionInSection == RecyclerView.NO_POSITION) {
                        parseDashboardLayer(expandList, positionInSection)
                    } else {
                        val nestedList = dashboardNestedList[selectedSection]
                        parseDashboardLayer(nestedList as ArrayList<*>, positionInSection)
                    }
                }
                // The list button is selected while the overlay is hidden and a page is showing.
                // With no URL the overlay stays open so the user can pick one.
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
                Log.e(TAG, "$e")
            }
        }
    }

    /**
     * NO_POSITION opens element 0; any other position is used directly. The chosen item becomes
     * selectedMenu. Example: type "dashboard" with mobile null and dashboard "/abc" gives
     * "/mobile/abc", which is loaded after baseDashboardUrl. "url" items are loaded as they stand.
     */
    fun parseDashboardLayer(expandList: ArrayList<*>, position: Int) {
        var title = ""
        var type = ""
        var menuPageUrl = ""
        val data = if (position == RecyclerView.NO_POSITION) {
            expandList.get(0)
        } else {
            expandList.get(position)
        }
        if (data is SRPMenuList) {
            selectedMenu = data
            title = data.title ?: ""
            type = data.type ?: ""
            when (type) {
                "dashboard" -> menuPageUrl = "/mobile" + (data.mobile ?: data.dashboard ?: "")
                "dash-db" -> menuPageUrl = "/mobile" + (data.url ?: "")
                "url" -> menuPageUrl = data.mobile ?: data.url ?: ""
            }
        }
        requireView().findViewById<TextView>(R.id.dashboard_title_text_view).text = title
        selectedDashboardUrl = menuPageUrl

        if (selectedDashboardUrl.isNullOrEmpty()) {
            // Folder entries carry no URL by design, so only other types get the toast.
            if (type != "dash-folder") {
                Toast.makeText(activity, "Dashboard URL null", Toast.LENGTH_LONG).show()
            }
        } else {
            when (type) {
                "dashboard" -> loadWebView(baseDashboardUrl + menuPageUrl)
                "dash-db" -> loadWebView(baseDashboardUrl + menuPageUrl)
                "url" -> {
                    webView.visibility = View.VISIBLE
                    loadWebView(menuPageUrl)
                }
            }
        }
        // Hiding these buttons also turns off their clicks, because onClick checks visibility
        // before sending the script call.
        requireView().findViewById<ImageButton>(R.id.dashboard_lsva_button).visibility = View.INVISIBLE
        requireView().findViewById<ImageButton>(R.id.dashboard_time_button).visibility = View.INVISIBLE
    }

    /**
     * Decodes percent escapes before loading: "%2Fmobile" becomes "/mobile", and a "+" becomes a
     * space. A malformed escape throws, and the exception is only logged.
     */
    fun loadWebView(dashboardUrl: String) {
        activity?.runOnUiThread {
            try {
                webView.loadUrl(URLDecoder.decode(dashboardUrl, "UTF-8"))
            } catch (e: Exception) {
                Log.e(TAG, "loadWebView exception ${e.localizedMessage}")
            }
        }
    }

    /**
     * Appends linkParam as a query through getUrl first, then decodes and loads like the
     * one-argument version.
     */
    fun loadWebView(dashboardUrl: String, linkParam: JSONObject) {
        activity?.runOnUiThread {
            try {
                webView.loadUrl(URLDecoder.decode(getUrl(dashboardUrl, linkParam), "UTF-8"))
            } catch (e: Exception) {
                Log.e(TAG, "loadWebView exception ${e.localizedMessage}")
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun drawGroupList(list: ArrayList<String>, selectedPosition: Int) {
        // The dialog cannot be dismissed by touching outside it; only its OK or cancel callbacks
        // close it.
        val dialogFragment = GroupListDialog.newInstance("Group List", list, selectedPosition)
        dialogFragment.setCancelable(false)
        // it is the chosen index into mainViewModel.groupListItem. Sections are cleared first so
        // the old group's menu is not shown while the new one loads. A blank URL toasts but the
        // request still goes ahead with an empty base path.
        dialogFragment.onOK = {
            try {
                sectionAdapter.removeAllSections()
                sectionAdapter.notifyDataSetChanged()
                mainViewModel.groupSelectedPosition = it
                val value = mainViewModel.groupListItem[it]
                requireView().findViewById<TextView>(R.id.dashboard_group_name_text_view).text = value.name
                if (value.dashboard_url.isNullOrBlank()) {
                    Toast.makeText(context, "dashboard url is null", Toast.LENGTH_LONG).show()
                }
                VolleyService.basePath = value.dashboard_url ?: ""
                getDashboardVersion(value.dashboard_url ?: "")
                dialogFragment.dismiss()
            } catch (e: Exception) {
                Log.e(TAG, "drawGroupList exception ${e.localizedMessage}")
            }
        }
        dialogFragment.onCancel = DismissGroupListAction(dialogFragment)
        activity?.supportFragmentManager?.run {
            dialogFragment.show(this, "Group List")
        }
    }

    /**
     * Posted to the UI thread because CookieManager is used together with the WebView. A Basic
     * token is stored as the raw cookie string for url. Other tokens become "EIToken=<token>;
     * domain=<d>", where d is url from the host marker onward, or the whole url when the marker is
     * absent. The same cookie is also set for url with "dashboard" replaced.
     */
    private fun setCookie(url: String?, tokenType: String?, token: String?) {
        activity?.runOnUiThread {
            try {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
                when (tokenType) {
                    "Basic" -> {
                        CookieManager.getInstance().setCookie(url, token)
                    }
                    else -> {
                        val index = (url ?: "").indexOf("wise-paas")
                        val domainName = if (index == -1) url else url?.substring(index)
                        val cookie = "EIToken=" + token + "; domain=" + domainName
                        if (!url.isNullOrEmpty()) {
                            val dashboardUrl = url.replace("dashboard", "saas-composer")
                            CookieManager.getInstance().setCookie(url, cookie)
                            CookieManager.getInstance().setCookie(dashboardUrl, cookie)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "$e")
            }
        }
    }

    /**
     * Adds each key not already found anywhere in dashboardUrl. A key equal to its own value is
     * added bare. Example: "h/d" with {"a":"1","b":"b"} gives "h/d?a=1&b". The first added key
     * uses "?" unless the URL already has one, and later keys use "&". Values are added without
     * encoding.
     */
    private fun getUrl(dashboardUrl: String, linkParam: JSONObject): String {
        var url = dashboardUrl
        var connectSymbol = "?"
        if (linkParam.length() > 0) {
            val builder = StringBuilder(dashboardUrl)
            linkParam.keys().withIndex().forEach {
                if (!dashboardUrl.contains(it.value)) {
                    connectSymbol = if (builder.contains("?")) "&" else "?"
                    if (it.value == linkParam.getString(it.value)) {
                        builder.append("$connectSymbol${it.value}")
                    } else {
                        builder.append("$connectSymbol${it.value}=${linkParam.getString(it.value)}")
                    }
                }
            }
            url = builder.toString()
        }
        return url
    }

    /**
     * Opens the URL in a Custom Tab with a fixed toolbar color. activity!! throws when the
     * fragment is detached; an empty URL only shows a toast.
     */
    fun openChromeTab(baseUrl: String) {
        if (baseUrl.isNotEmpty()) {
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(Color.parseColor("#008CD6"))
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(activity!!, Uri.parse(baseUrl))
        } else {
            try {
                Toast.makeText(context, "openChromeTab url is null", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "$e")
            }
        }
    }

    /**
     * Changes state only when the overlay is showing; the button and overlay states stay paired as
     * in the toggle in onClick.
     */
    private fun hideDashboardRecyclerView() {
        if (requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility == View.VISIBLE) {
            requireView().findViewById<ImageButton>(R.id.dashboard_list_button).isSelected = true
            requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.INVISIBLE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun resetDashboardList() {
        DashboardExpandableAdapter.selectedSection = RecyclerView.NO_POSITION
        DashboardExpandableAdapter.selectedPosition = RecyclerView.NO_POSITION
        sectionAdapter.notifyDataSetChanged()
    }

    override fun onClick(view: View?) {
        try {
            when (view?.id) {
                R.id.dashboard_refresh_group_background_image_view, R.id.dashboard_refresh_group_image_view -> {
                    // Names are listed in the same order as groupListItem, so the index the dialog
                    // returns maps straight back to a group.
                    val groupListItem = mainViewModel.groupListItem
                    val groupNameList = arrayListOf<String>()
                    for (index in 0 until groupListItem.size) {
                        groupNameList.add(groupListItem[index].name)
                    }
                    drawGroupList(groupNameList, mainViewModel.groupSelectedPosition)
                }
                R.id.dashboard_list_button, R.id.dashboard_title_text_view -> {
                    // Toggles the menu overlay. The list button is selected exactly when the
                    // overlay is hidden.
                    if (requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility == View.VISIBLE) {
                        requireView().findViewById<ImageButton>(R.id.dashboard_list_button).isSelected = true
                        requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.INVISIBLE
                    } else {
                        requireView().findViewById<ImageButton>(R.id.dashboard_list_button).isSelected = false
                        requireView().findViewById<RelativeLayout>(R.id.dashboard_recycler_view_background).visibility = View.VISIBLE
                    }
                }
                R.id.dashboard_lsva_background_button, R.id.dashboard_lsva_button -> {
                    // The check is on the list button, not the LSVA button, so the call is sent
                    // whenever the list button is visible.
                    if (requireView().findViewById<ImageButton>(R.id.dashboard_list_button).visibility == View.VISIBLE) {
                        webView.loadUrl("javascript:openDialog('LSVA')")
                        hideDashboardRecyclerView()
                    }
                }
                R.id.dashboard_time_background_button, R.id.dashboard_time_button -> {
                    if (requireView().findViewById<ImageButton>(R.id.dashboard_time_button).visibility == View.VISIBLE) {
                        webView.loadUrl("javascript:openDialog('time')")
                        hideDashboardRecyclerView()
                    }
                }
                R.id.dashboard_setting_background_button, R.id.dashboard_setting_button -> {
                    // commitNowAllowingStateLoss runs the replacement at once, even after the
                    // state has been saved.
                    activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.main_container,
                            DashboardSettingFragment()
                    )?.commitNowAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "$e")
        }
    }

    /**
     * Returns true for every view, so the long press counts as handled and no click follows.
     */
    override fun onLongClick(view: View?): Boolean {
        when (view?.id) {
            R.id.dashboard_refresh_group_background_image_view, R.id.dashboard_refresh_group_image_view -> {

            }
        }
        return true
    }

    inner class JSInterface {
        @JavascriptInterface
        fun changeDashboard(value: String) {
            activity?.runOnUiThread(ChangeDashboardRunnable(this@DashboardFragment, value))
        }

        @JavascriptInterface
        fun changeDashboardControllerStatus(value: String) {
            activity?.runOnUiThread(ChangeDashboardControllerStatusRunnable(this@DashboardFragment, value))
        }
    }

    companion object {
        /**
         * Static, so the last opened menu item outlives this fragment instance and is matched
         * again by id and title in getSelectedDashboard.
         */
        var selectedMenu: SRPMenuList? = null
        private const val TAG = "DashboardFragment"
        private const val DEBUG = false

        @JvmStatic
        fun newInstance(): DashboardFragment {
            return DashboardFragment()
        }
    }
}
