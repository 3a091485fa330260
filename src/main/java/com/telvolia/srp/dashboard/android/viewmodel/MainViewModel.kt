/*
 * Holds the dashboard screen's state and fetches its data. Each suspend fetch launches an IO
 * coroutine on a scope tied to parentJob, then resumes the caller with a parsed result, the raw
 * non-matching reply or the exception, while telling the optional listener by method name. Parsers
 * turn event documents into a flat list with date headers, and turn frame and search replies into
 * nested lists for menus. Org, frame, name and language choices live in the cur fields:
 * preferences seed them and the save methods overwrite them. The picker helpers write picked
 * values into the clicked TextView and flag resetCustomRange; onCleared cancels parentJob, ending
 * any coroutine still running.
 */
package com.telvolia.srp.dashboard.android.viewmodel

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.main.RequestResultCallBacks
import com.telvolia.srp.dashboard.android.util.TimeConverter
import com.telvolia.srpmodule.android.common.data.event.Event
import com.telvolia.srpmodule.android.common.data.grouplist.GroupList
import com.telvolia.srpmodule.android.common.data.grouplist.GroupListItem
import com.telvolia.srpmodule.android.common.data.srpconfig.eventconfig.EventConfig
import com.telvolia.srpmodule.android.common.data.srpframe.MenuList
import com.telvolia.srpmodule.android.common.data.srpframe.MenuSecondList
import com.telvolia.srpmodule.android.common.data.srpframe.SRPFrame
import com.telvolia.srpmodule.android.common.data.srpframe.SRPMenuList
import com.telvolia.srpmodule.android.common.data.user.UserRole
import com.telvolia.srpmodule.android.common.volley.VolleyService
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Every listener call goes through a safe call, so a null listener only skips the onSuccess and
 * onError notifications, and results still reach the suspended caller.
 */
class MainViewModel(private val listener: RequestResultCallBacks?) : ViewModel() {

    /**
     * Parent of every coroutine launched here, so cancelling it in onCleared cancels them all.
     */
    private val parentJob = Job()
    /**
     * Built from the getter below, which joins parentJob with the Main dispatcher; each fetch
     * overrides the dispatcher with IO when it launches.
     */
    private val coroutineScope = CoroutineScope(coroutineContext)
    private val repository = MainRepository()
    /**
     * The config sections are read once at construction, so a null configManager at that moment
     * leaves them null for this object's lifetime, and the getters at the end then fall back to
     * their defaults.
     */
    private val srpConfig = MyApp.configManager?.srpConfig
    private val eventConfig = MyApp.configManager?.eventConfig
    private val dashboardConfig = MyApp.configManager?.dashboardConfig
    private val settingConfig = MyApp.configManager?.settingConfig
    private val srpApi = MyApp.apiManager

    // set to true whenever a custom date or time has been picked
    var resetCustomRange: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply {
        // Posts rather than sets the initial false; the picker listeners later set true directly.
        postValue(false)
    }

    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main

    companion object {
        private const val TAG = "MainViewModel"
        private const val DEBUG = false
    }

    var roles: ArrayList<UserRole>? = null

    var startDate = ""
    var startTime = ""
    var endDate = ""
    var endTime = ""

    // date-time range
    var from = "now/d"
    var to = "to/d"

    /**
     * Index used by getGroupListItem; it must stay below the size of groupListItem, which
     * getGroupList may empty.
     */
    var groupSelectedPosition = 0
    var groupListItem = ArrayList<GroupListItem>()

    /**
     * Evaluated once during construction, after dashboardConfig is set, so later config changes
     * are not reflected unless this is reassigned.
     */
    var isMenu = getMenuSetting()

    var curLanguage = ""
    var curOrgId = 0
    var curSRPName = ""
    /**
     * Starts at 0; saveMenuOrg sets -1 to mark that no frame is chosen.
     */
    var curSRPFrameId = 0

    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
        parentJob.cancel()
    }

    /**
     * parseEventList method - parse the event list, add date title, change level text color
     *
     * @param event Event model
     * @return ArrayList
     */
    private fun parseEventList(event: Event, eventConfig: EventConfig?): ArrayList<Any> {
        // The result mixes types: the total count first, then header strings and Event documents
        // in display order.
        val list = ArrayList<Any>()
        val docs = event.documents
        // Added before the try, so index 0 always holds the total count, even when there are no
        // documents or parsing fails.
        list.add(event.totalCount)
        try {
            if (docs.isNullOrEmpty()) {
                Log.e(TAG, "parseEventList event is null")
            } else {
                val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                val curDate = sdf.format(Date())
                val currentDay = TimeConverter.strToDate(curDate)
                // The first document's date picks the first header: Today when it is null or
                // equals today's date, otherwise its yyyy/MM/dd text. It is also the date later
                // documents are compared against.
                var lastUTCDate =
                    TimeConverter.strToDate(TimeConverter.utcDateToDate(docs[0].eventTime))
                // 第一個資料沒有日期或就是今天的資料
                if (lastUTCDate == null) {
                    list.add("Today")
                } else if (lastUTCDate == currentDay) {
                    list.add("Today")
                } else {
                    list.add(sdf.format(lastUTCDate).toString())
                }

                // Documents are taken in the given order, and a new header is added only when a
                // document's date is earlier than the last header date, so a list sorted newest
                // first gets one header per day. Example: documents from today, today and
                // yesterday give [count, Today, doc1, doc2, yesterday's date, doc3].
                for (item in docs) {
                    val utcDate = TimeConverter.utcDateToDate(item.eventTime)
                    val cDate = TimeConverter.strToDate(utcDate)
                    if (cDate != null) {
                        // When the first document had no date, lastUTCDate stays null, so no more
                        // headers are added and currentTime is set for no document.
                        if (lastUTCDate != null) {
                            if (cDate < lastUTCDate) {
                                list.add(sdf.format(cDate).toString())
                                lastUTCDate = cDate
                            }
                            item.currentTime = TimeConverter.utcDateToTime(item.eventTime)
                        }
                    }

                    // Each document's level is matched case-insensitively against the configured
                    // levels; only the colors orange and red set levelColor, and other colors
                    // leave it unchanged.
                    eventConfig?.event?.filter?.level?.forEach { level ->
                        if (item.level.lowercase(Locale.getDefault()) == level.value.lowercase(Locale.getDefault())) {
                            when (level.color.lowercase(Locale.getDefault())) {
                                "orange" -> item.levelColor = "#FFA200"
                                "red" -> item.levelColor = "#FF3B30"
                            }
                        }
                    }
                    list.add(item)
                }
            }
        } catch (e: Exception) {
            // A failure stops parsing and returns whatever was added so far.
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }

        return list
    }

    /**
     * getEventList - get event list data and parse it
     *
     * @param params JSONObject
     * @return any
     */
    suspend fun getEventList(params: JSONObject): Any =
        suspendCoroutine { cont ->
            coroutineScope.launch(Dispatchers.IO) {
                // The caller stays suspended until one of the resume calls runs. Each path resumes
                // once, which is why the result is Any: the parsed list, the repository's
                // non-Event reply, or the caught exception.
                try {

                    val event = repository.getEventList(srpApi?.event, params)

                    if (event is Event) {
                        val list = parseEventList(event, eventConfig)
                        listener?.onSuccess("getEventList")
                        cont.resume(list)
                    } else {
                        listener?.onError(event)
                        cont.resume(event)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, e.toString())
                    cont.resume(e)
                }
            }
        }

    /**
     * saveSRPFrameOrgAndName method - save current orgId and SRPName
     *
     * @param config Any
     */
    fun saveSRPFrameOrgAndName(config: Any?) {
        // Any other config type leaves all four fields unchanged.
        if (config is SRPFrame) {
            this.curOrgId = config.orgId
            this.curSRPFrameId = config.id
            this.curSRPName = config.srpName
            this.curLanguage = config.language
        }
    }

    /**
     * saveOrgFrameNameLanguage method - init curLanguage, curOrgId, curSRPFrameId, curSRPName
     *
     */
    fun saveOrgFrameNameLanguage() {
        try {
            // language
            this.curLanguage = MyApp.pref?.getString("language", MyApp.DEFAULT_LANG) ?: "en"

            // curOrgId
            val orgId = MyApp.srpPref?.getInt("orgId", 1) ?: 1
            this.curOrgId = orgId

            // curSRPFrame
            val curSRPFrameId = MyApp.pref?.getInt("id", -1) ?: -1
            // Only a positive saved id or a non-empty saved name replaces the current value, so
            // values set earlier by saveSRPFrameOrgAndName survive when nothing was saved.
            if (curSRPFrameId > 0) {
                this.curSRPFrameId = curSRPFrameId
            }

            val curSRPName = MyApp.pref?.getString("srpName", "") ?: ""
            if (curSRPName.isNotEmpty()) {
                this.curSRPName = curSRPName
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    /**
     * saveMenuOrg method - save current orgId and reset SRP frame, name and language
     *
     * @param orgId Int
     * @param config Any
     */
    fun saveMenuOrg(orgId: Int?, config: Any?) {
        if (config is SRPMenuList) {
            // A null orgId becomes 1; the frame id -1 and the empty name mark that no frame is
            // chosen for the new org.
            this.curOrgId = orgId ?: 1
            this.curSRPFrameId = -1
            this.curSRPName = ""
            this.curLanguage = MyApp.DEFAULT_LANG ?: "en"
        }
    }

    /**
     * checkOrgIdExist function - fall back to the first org when the saved orgId is not in the list
     *
     */
    fun checkOrgIdExist(userRoleList: ArrayList<*>? = null) {
        // Compares the orgId saved in srpPref with each role's orgId, else its id, else 1; only an
        // Int value can count as a match.
        val curOrgId = MyApp.srpPref?.getInt("orgId", 1) ?: 1
        var orgIsExist = false
        userRoleList?.forEach { item ->
            if (item is UserRole) {
                val orgId = item.orgId ?: item.id ?: 1
                if (orgId is Int) {
                    if (curOrgId == orgId) {
                        orgIsExist = true
                        // return@forEach ends only the current lambda call, so the loop still
                        // visits the remaining roles, and the flag stays true.
                        return@forEach
                    }
                }
            }
        }

        // A null list changes nothing. When the saved org is missing, the first role's orgId (or
        // id, or 1) is chosen, or 1 for an empty list, and that choice is written back to srpPref.
        // When the saved org is found, curOrgId is not touched here.
        if (userRoleList != null && orgIsExist.not()) {
            if (userRoleList.isNotEmpty()) {
                val item = userRoleList[0]
                if (item is UserRole) {
                    this.curOrgId = item.orgId ?: item.id?.toInt() ?: 1
                }
            } else {
                this.curOrgId = 1
            }
            MyApp.srpPref?.edit()?.putInt("orgId", this.curOrgId)?.apply()
        }

    }

    /**
     * getBasicCookie - get cookie with basic login
     *
     * @param params JSONObject
     * @return any
     */
    suspend fun getBasicCookie(params: JSONObject): Any {
        return suspendCoroutine { cont ->
            coroutineScope.launch(Dispatchers.IO) {
                // The caller resumes from inside the response callback, so it waits for the
                // network reply rather than for the launched coroutine.
                VolleyService.getInstance(MyApp.instance).post("/login", params) { response ->
                    try {
                        // The cookie comes only from a JSONObject with a "response_header" that is a
                        // Map: whatever Set-Cookie maps to, turned into a string. Any other reply
                        // is handed back as it is.
                        if (response is JSONObject && response.has("response_header")) {
                            when (val responseHeader = response.get("response_header")) {
                                is Map<*, *> -> {
                                    // A missing Set-Cookie entry gives the text null, since
                                    // toString on a null value returns that string.
                                    val cookies = responseHeader["Set-Cookie"].toString()
                                    cont.resume(cookies)
                                }
                                else -> cont.resume(response)
                            }
                        } else cont.resume(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d(TAG, e.toString())
                        cont.resume(e)
                    }
                }
            }
        }
    }

    /**
     * getDashboardVersion - get dashboard version
     *
     * @param params JSONObject
     * @return any
     */
    suspend fun getDashboardVersion(params: JSONObject): Any =
        suspendCoroutine { cont ->
            coroutineScope.launch(Dispatchers.IO) {
                // Resumes with the reply's version field when the repository returns a JSONObject,
                // and with the text empty for any other reply.
                val res = repository.getDashboardVersion("/api/dashboard/version", params)

                if (res is JSONObject) {
                    cont.resume(res.get("version"))
                } else {
                    cont.resume("empty")
                }
            }
        }

    /**
     * getGroupList - get group list data and parse it
     *
     * @param params JSONObject
     * @return any
     */
    suspend fun getGroupList(params: JSONObject): GroupList =
        suspendCoroutine { cont ->
            coroutineScope.launch(Dispatchers.IO) {
                val res = repository.getGroupList(srpApi?.domainGroup, params)

                if (res is GroupList) {
                    // Items replace groupListItem only when the reply has a non-null list; a null
                    // list leaves the earlier items in place.
                    val items = res.e
                    if (items != null) {
                        this@MainViewModel.groupListItem.clear()
                        for (item in items) {
                            this@MainViewModel.groupListItem.add(item)
                        }
                    }
                    listener?.onSuccess("getGroupList")
                    cont.resume(res)
                } else {
                    // Any other reply empties groupListItem and resumes with an empty GroupList,
                    // so the caller always gets a GroupList; the error itself reaches only the
                    // listener.
                    this@MainViewModel.groupListItem.clear()
                    listener?.onError(res)
                    cont.resume(GroupList(null, 0, 0))
                }
            }
        }

    /**
     * parseSRPFrameBaseUrl method - get the dashboard url from the SRPFrame config
     *
     * @param obj Object
     * @return String
     */
    fun parseSRPFrameBaseUrl(obj: Any?): String {
        // Stays empty for anything that is not an SRPFrame or has no dashboard url.
        var baseUrl = ""
        try {
            if (obj is SRPFrame) {
                baseUrl = obj.configJs.dashboard?.url ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }

        return baseUrl
    }

    /**
     * Flattens the frame's three-level menu into one list per top-level entry, holding the entry,
     * then each second-level item followed by its own children. Example: entry A with children B
     * (holding C1 and C2) and D gives [[A, B, C1, C2, D]]. A non-SRPFrame yields an empty list,
     * and a failure returns the entries finished so far.
     */
    fun parseSRPFrameMenuList(obj: Any?): ArrayList<Any> {
        val mList = ArrayList<Any>()
        try {
            if (obj is SRPFrame) {
                val frameMenuList = obj.configJs.menu.list
                val firstLength = frameMenuList.count()
                for (firstIndex in 0 until firstLength) {
                    val firstList = frameMenuList[firstIndex]
                    val menuList = ArrayList<Any>()
                    menuList.add(firstList)

                    val secondList = firstList.list ?: emptyList()
                    if (secondList.isNotEmpty()) {
                        val secondLength = secondList.count()
                        for (secondIndex in 0 until secondLength) {
                            val second = secondList[secondIndex]
                            menuList.add(second)

                            val thirdList = second.list ?: emptyList()
                            if (thirdList.isNotEmpty()) {
                                val thirdLength = thirdList.count()
                                for (thirdIndex in 0 until thirdLength) {
                                    menuList.add(thirdList[thirdIndex])
                                }
                            }
                        }
                    }

                    mList.add(menuList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
        return mList
    }

    /**
     * Groups a flat array of MenuList results into sections. Each dash-folder entry gets one list
     * holding the folder and the dash-db entries whose folderUid equals its uid. A last section,
     * headed by a made-up general folder, holds the dash-db entries with no folderUid. Dashboards
     * whose folderUid matches no folder appear nowhere.
     */
    fun parseMenuList(menuList: Any?): ArrayList<Any> {
        val mList = ArrayList<Any>()
        try {
            if (menuList is Array<*>) {
                val rootID = MenuList(null, null, "general", "dash-folder")
                // only the very first dashboard is marked as first
                var isFirst = true
                val rootSub = ArrayList<Any>()
                rootSub.add(rootID)

                // A folder's dashboards are gathered when the folder is reached, so isFirst goes
                // to the first dashboard in that visiting order. Example: [F folder, D1 in F, D2
                // no folder] gives [[F, D1 first], [general, D2]]; with the array reversed, D2
                // would be first.
                for (sFolderIndex in 0 until menuList.size) {
                    val sub = ArrayList<Any>()

                    // Folder Dir
                    val sFolder = menuList[sFolderIndex] as MenuList
                    if (sFolder.type == "dash-folder") {
                        sub.add(sFolder)

                        // Each folder rescans the whole array, so the work grows with folders
                        // times entries.
                        for (sItemIndex in 0 until menuList.size) {

                            // Dashboard List
                            val sItem = menuList[sItemIndex] as MenuList
                            if (sItem.type == "dash-db" && sItem.folderUid == sFolder.uid) {

                                val itemList = MenuSecondList(
                                    sItem.id,
                                    sItem.uid,
                                    sItem.title,
                                    sItem.type,
                                    sItem.url,
                                    null,
                                    null,
                                    isFirst
                                )

                                sub.add(itemList)
                                isFirst = false
                            }
                        }
                        mList.add(sub)
                    } else if (sFolder.type == "dash-db") {
                        if (sFolder.folderUid == null) {

                            // dashboard without folder
                            val itemList = MenuSecondList(
                                sFolder.id,
                                sFolder.uid,
                                sFolder.title,
                                sFolder.type,
                                sFolder.url,
                                null,
                                null,
                                isFirst
                            )

                            rootSub.add(itemList)
                            isFirst = false
                        }
                    }
                }
                mList.add(rootSub)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
        return mList
    }

    /**
     * getSRPFrameList - get SRPFrame list
     *
     * @param params JSONObject
     * @return any
     */
    suspend fun getSRPFrameList(params: JSONObject): Any =
        suspendCoroutine { cont ->
            coroutineScope.launch(Dispatchers.IO) {
                val res = repository.getSRPFrameList("/api/frame", params)

                // Both branches resume with the reply unchanged; only the listener call tells
                // success from failure.
                if (res is Array<*>) {
                    listener?.onSuccess("getSRPFrameList")
                    cont.resume(res)
                } else {
                    listener?.onError(res)
                    cont.resume(res)
                }
            }
        }

    /**
     * getOrgList - get user org list
     *
     * @param params JSONObject
     * @return any
     */
    suspend fun getOrgList(params: JSONObject): Any =
        suspendCoroutine { cont ->
            coroutineScope.launch(Dispatchers.IO) {
                val res = repository.getOrgList("/api/user/orgs", params)
                // The old roles list is emptied before the reply is checked, so a failed request
                // leaves roles empty rather than stale.
                roles?.clear()
                if (res is Array<*>) {
                    listener?.onSuccess("getOrgList")
                    res.let { r ->
                        try {
                            // Array casts are checked at runtime, so an array whose type is not
                            // UserRole throws here, and roles keeps the emptied list.
                            roles = (r as Array<UserRole>).toCollection(ArrayList())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e(TAG, Unit.toString())
                        }
                    }
                    cont.resume(res)
                } else {
                    listener?.onError(res)
                    cont.resume(res)
                }
            }
        }

    /**
     * getMenuList - get menu list
     *
     * @param params JSONObject
     * @return any
     */
    suspend fun getMenuList(params: JSONObject): Any =
        suspendCoroutine { cont ->
            coroutineScope.launch(Dispatchers.IO) {
                val res = repository.getMenuList("/api/search", params)

                // As in getSRPFrameList, the caller gets the reply either way, and the listener
                // call marks the outcome.
                if (res is Array<*>) {
                    listener?.onSuccess("getMenuList")
                    cont.resume(res)
                } else {
                    listener?.onError(res)
                    cont.resume(res)
                }
            }
        }

    /**
     * getUserInfo - get user info
     *
     * @param params JSONObject
     * @return any
     */
    suspend fun getUserInfo(params: JSONObject): Any =
        suspendCoroutine { cont ->
            coroutineScope.launch(Dispatchers.IO) {
                val res = repository.getUserInfo(srpApi?.userInfo, params)
                // Resumes with whatever the repository returns and, unlike the other fetches,
                // notifies no listener.
                cont.resume(res)
            }
        }

    fun quickRangeCalculation(from: String, to: String) {
        this.from = from
        this.to = to
    }

    /**
     * Parses both texts and stores epoch milliseconds as decimal text. The pattern is the date
     * picker's pattern and the time picker's pattern joined by a space, so their texts fit when
     * combined that way. Text that does not fit throws ParseException to the caller, and by then
     * from may already be updated.
     */
    fun customRangeCalculation(start: String, end: String) {

        val sdf = SimpleDateFormat("MMM dd, yyyy hh:mm a", TimeConverter.getLocaleTime())
        val dFrom = sdf.parse(start)
        this.from = dFrom?.time.toString()
        val dTo = sdf.parse(end)
        this.to = dTo?.time.toString()
    }

    /**
     * 按下Custom date range日期欄位時會被呼叫的方法
     * 產生DatePickerDialog基本介面並顯示在螢幕中
     *
     * @param view View
     */
    private fun showDatePicker(view: View) {
        try {
            val calendar = Calendar.getInstance()
            val locale = TimeConverter.getLocaleTime()
            val sdf = SimpleDateFormat("MMM dd, yyyy", locale)
            val textView = (view as TextView)
            // Parsing with a ParsePosition returns null instead of throwing on text that does not
            // fit, so the dialog then opens at the current date.
            sdf.parse(textView.text.toString(), ParsePosition(0))?.let { calendar.time = it }

            val onDateSetListener =
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    calendar[year, monthOfYear] = dayOfMonth
                    textView.text = sdf.format(calendar.time)
                    // Picker callbacks run on the main thread, so setting the value directly is
                    // allowed here.
                    resetCustomRange.value = true
                }

            val dpDialog = DatePickerDialog(
                textView.rootView.context,
                AlertDialog.THEME_HOLO_DARK,
                onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )

            dpDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    /**
     * 按下Custom date range時間欄位時會被呼叫的方法
     * 產生TimePickerDialog基本介面並顯示在螢幕中
     *
     * @param view View
     */
    private fun showTimePicker(view: View) {
        try {
            val calendar = Calendar.getInstance()
            val locale = TimeConverter.getLocaleTime()
            val sdf = SimpleDateFormat("hh:mm a", locale)
            val textView = (view as TextView)
            // A parsed time supplies only hour and minute to the dialog; a failed parse leaves the
            // current time.
            sdf.parse(textView.text.toString(), ParsePosition(0))?.let { calendar.time = it }

            val onTimeSetListener =
                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    calendar[Calendar.MINUTE] = minute
                    textView.text = sdf.format(calendar.time)
                    resetCustomRange.value = true
                }

            // The false argument asks for a 12-hour dialog, matching the hh:mm a text.
            val dpDialog = TimePickerDialog(
                textView.rootView.context,
                AlertDialog.THEME_HOLO_DARK,
                onTimeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
            )

            dpDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    /**
     * onClicked - set listener to event, when some button pressed will be call this method
     *
     * @param view View
     */
    fun onClicked(view: View) {
        // Only the four time-range picker ids react; any other view id does nothing.
        when (view.id) {
            R.id.time_range_start_date_picker,
            R.id.time_range_end_date_picker,
            -> showDatePicker(view)

            R.id.time_range_start_time_picker,
            R.id.time_range_end_time_picker,
            -> showTimePicker(view)

        }
    }

    /**
     * onChecked - set listener to event, when some switch pressed/checked will be call this method
     *
     * @param view View
     * @param isChecked Boolean
     */
    fun onChecked(view: View?, isChecked: Boolean) {
        when (view?.id) {
            R.id.time_range_unread_switch -> {
            }
            R.id.start_auto_switch -> {
            }
            R.id.end_auto_switch -> {
            }
        }
    }

    /**
     * get string value from preferences
     *
     * @param key String
     * @param default String
     * @return String
     */
    fun getPreferenceValue(key: String, default: String): String {
        // Returns the default when the preference store is null or holds null for the key.
        return MyApp.pref?.getString(key, default) ?: default
    }

    /**
     * get boolean value from preferences
     *
     * @param key String
     * @param isTrue Boolean
     * @return Boolean
     */
    fun getPreferenceValue(key: String, isTrue: Boolean): Boolean {
        return MyApp.pref?.getBoolean(key, isTrue) ?: isTrue
    }

    /**
     * @param levels BooleanArray
     * @param eventString Array<String>
     * @return String
     */
    fun eventLevelToString(levels: BooleanArray, eventString: Array<String>): String {
        // Only indices 0 and 1 of levels are used: index 0 sets the text to its label, and index 1
        // appends a comma and its label. Example: [true, true] with labels [a, b] gives a,b, and
        // [false, true] gives ,b.
        var result = ""
        try {
            for (idx in levels.indices) {
                if (levels[idx]) {
                    when (idx) {
                        1 -> result = "${result},${eventString[idx]}"
                        0 -> result = eventString[idx]
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }

        return result
    }

    fun getEventTitle(color: String): String {
        // The configured color is lowercased but the argument is not, so only a lowercase color
        // can match. The return inside forEach leaves the whole function at the first match, and
        // no match gives an empty string.
        eventConfig?.event?.filter?.level?.forEach { e ->
            if (e.color.lowercase(Locale.getDefault()) == color) {
                return e.title
            }
        }
        return ""
    }

    fun getEventValue(color: String): String {
        // Same matching as getEventTitle, returning the level's value instead of its title.
        eventConfig?.event?.filter?.level?.forEach { e ->
            if (e.color.lowercase(Locale.getDefault()) == color) {
                return e.value
            }
        }
        return ""
    }

    /**
     * getGroupListItem - get the group item at the selected position
     *
     * @return GroupListItem
     */
    fun getGroupListItem(): GroupListItem {
        // Throws when groupSelectedPosition is outside groupListItem, for example after a failed
        // getGroupList empties the list.
        return groupListItem[groupSelectedPosition]
    }

    /**
     * True only when a group API url is configured and not blank.
     */
    fun getGroupSetting() =
        dashboardConfig?.dashboard?.dashboardDomain?.groupApi?.url.isNullOrBlank()
            .not()

    fun getOrgSetting() =
        dashboardConfig?.dashboard?.dashboardMenu?.srpFrame?.org ?: false

    fun getFrameSetting() =
        dashboardConfig?.dashboard?.dashboardMenu?.srpFrame?.frame ?: false

    /**
     * Also runs during construction through isMenu; a missing config only logs and yields false.
     */
    fun getMenuSetting(): Boolean {
        if (dashboardConfig == null) {
            Log.d(TAG, "dashboardConfig null")
        }
        return dashboardConfig?.dashboard?.dashboardMenu?.srpFrame?.menu ?: false
    }

    /**
     * Used when srpConfig or its language list is null.
     */
    fun getLanguageList(): ArrayList<String> =
        srpConfig?.language ?: arrayListOf("en", "zh_cn", "zh_tw")

    /**
     * Falls back to a fixed url when any step of the setting path is null.
     */
    fun getPrivatePolicyUrl(): String =
        settingConfig?.setting?.about?.privatePolicy?.url
            ?: "http://www.vendor.example/legal/privacy"
}
