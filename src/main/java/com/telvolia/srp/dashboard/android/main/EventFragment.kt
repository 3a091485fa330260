/*
 * Shows a paged list of events in a RecyclerView inside a NestedScrollView, with pull-to-refresh
 * and a button that opens a time-range filter screen. Each resume and each refresh resets the
 * paging fields and loads the first page on an IO coroutine. The request is built from preferences
 * held by the main view model and from the login user's token. The response list carries the total
 * count at position 0, and the first page builds a fresh adapter. Scrolling to the bottom raises
 * the offset by one page and fetches again, and each later page has its date headers checked
 * against the page before it and is then appended.
 */
package com.telvolia.srp.dashboard.android.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.telvolia.srp.dashboard.android.MainActivity
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.util.TimeConverter
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel
import com.telvolia.srpmodule.android.common.volley.VolleyService
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class EventFragment : Fragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mainViewModel: MainViewModel
    private lateinit var loginViewModel: LoginViewModel

    private lateinit var eventListAdapter: EventListAdapter
    private lateinit var eventRecyclerView: RecyclerView
    private lateinit var eventSwipeLayout: SwipeRefreshLayout
    private lateinit var eventNestedScrollView: NestedScrollView

    /**
     * Total count read from element 0 of the latest page; 0 until a page arrives.
     */
    var totalCount = 0
    /**
     * Latest page exactly as received, count included; it serves as the previous page when the
     * next page's date headers are checked.
     */
    var eventList = arrayListOf<Any>()

    /**
     * Page size sent as "count" in the request.
     */
    private var fileCount = FILE_COUNT
    /**
     * Offset sent as "index"; 0 means the first page, and it marks the end of paging after
     * loadMoreEvent.
     */
    private var fileIndex = 0
    /**
     * Number of pages asked for by scrolling since the last reset.
     */
    private var filePage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_event, container, false)
        eventRecyclerView = rootView.findViewById(R.id.event_recycler_view)
        eventSwipeLayout = rootView.findViewById(R.id.event_swipe_layout)
        eventNestedScrollView = rootView.findViewById(R.id.event_nested_scroll_view)
        // activity!! throws if the fragment is not attached when the view is created.
        val primary = ContextCompat.getColor(activity!!, R.color.skyBlue)
        eventSwipeLayout.setColorSchemeColors(primary)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The bottom navigation is shown again here because onClick hides it before opening the
        // time-range screen.
        activity?.findViewById<BottomNavigationView>(R.id.nav_main)?.visibility =
            View.VISIBLE
        //event filter button
        requireView().findViewById<ImageButton>(R.id.event_filter_button).setOnClickListener(this)
        //event filter background button
        requireView().findViewById<Button>(R.id.event_filter_background_button)
            .setOnClickListener(this)
        eventSwipeLayout.setOnRefreshListener(this)
    }

    override fun onResume() {
        try {
            super.onResume()
            // A host other than MainActivity fails the cast, and the catch below only logs, so
            // nothing is loaded.
            mainViewModel = activity?.let {
                (it as MainActivity).mainViewModel
            } ?: throw Exception("Invalid MainActivity")
            loginViewModel = activity?.let {
                (it as MainActivity).loginViewModel
            } ?: throw Exception("Invalid MainActivity")

            // The base path is set before any request so that requests go to the logged-in user's
            // server.
            VolleyService.basePath = loginViewModel.user.url
            // Paging is reset on every resume, so coming back from the filter screen reloads page
            // one with the new range.
            initialEventIndex()
            getEventList(fileIndex)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    override fun onPause() {
        super.onPause()
    }

    fun getParams(): JSONObject {
        val arrKey = arrayOf("critical", "warning")
        val arrLevel = arrayOf("critical", "warning")
        val arrValue = booleanArrayOf(false, false)
        // Each level's on/off flag comes from preferences, and its slot in arrLevel is replaced by
        // the event value for "red" (critical) or "orange" (warning).
        arrKey.forEachIndexed { index, key ->
            arrValue[index] = mainViewModel.getPreferenceValue(key, false)
            arrLevel[index] = when (index) {
                0 -> "red"
                1 -> "orange"
                else -> "red"
            }.run { mainViewModel.getEventValue(this) }
        }

        val keyFrom = "eventStatus_from"
        val keyTo = "eventStatus_to"
        val defFrom = "now/d"
        val defTo = "now/d"
        val prefFrom = mainViewModel.getPreferenceValue(keyFrom, defFrom)
        val prefTo = mainViewModel.getPreferenceValue(keyTo, defTo)
        val from: String
        val to: String

        // When both ends are still the default "now/d", the range is the whole current day in UTC,
        // from ${today}T00:00:00Z to ${today}T23:59:59Z; any other value is converted by
        // TimeConverter.
        if (prefFrom == defFrom && prefTo == defTo) {
            val today = TimeConverter.currentDate()
            from = "${today}T00:00:00Z"
            to = "${today}T23:59:59Z"
        } else {
            from = TimeConverter.strToUTCTime(prefFrom)
            to = TimeConverter.strToUTCTime(prefTo)
        }

        return JSONObject().apply {
            put("startTs", from)
            put("endTs", to)
            put("level", mainViewModel.eventLevelToString(arrValue, arrLevel))
            // The offset comes from the fileIndex field, not from getEventList's parameter, so
            // loadMoreEvent must set it first.
            put("index", fileIndex)
            put("count", fileCount)
            put("tokenType", loginViewModel.user.tokenType)
            put("Authorization", loginViewModel.user.accessToken)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getEventList(index: Int) {
        // The coroutine is not tied to the fragment; UI work goes through activity?.runOnUiThread,
        // so it is skipped when no activity is attached.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = mainViewModel.getEventList(getParams())
                // Any response that is not a list is handled as a failed load.
                if (response is ArrayList<*>) {
                    (response as ArrayList<Any>).let {
                        // The previous page is kept for the date check below, which compares the
                        // new page's first header with it.
                        val previousPage = eventList
                        eventList = it // to backup
                        totalCount = getTotalCount(it)
                        // Offset 0 rebuilds the list and its adapter; any other offset appends to
                        // the adapter that is already there.
                        if (index == 0) {
                            activity?.runOnUiThread {
                                eventSwipeLayout.isRefreshing = false
                                drawEventList(it, totalCount) // draw event list
                            }
                        } else {
                            val dataList = checkEventDateSection(it, previousPage)
                            activity?.runOnUiThread {
                                eventListAdapter.showLoadMore(false)
                                eventListAdapter.add(dataList)
                                // The full refresh is posted, so it runs after the current UI task
                                // instead of in the middle of it.
                                eventRecyclerView.post {
                                    eventListAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                } else activity?.runOnUiThread {
                    // A failed load ends the refresh spinner and the loading row
                    eventSwipeLayout.isRefreshing = false
                    if (index > 0) eventListAdapter.showLoadMore(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e.toString())
            }
        }
    }

    /**
     * Element 0 must be an Int; any other type throws ClassCastException, which getEventList's
     * catch logs.
     */
    fun getTotalCount(list: ArrayList<Any>): Int {
        if (list.isNullOrEmpty()) {
            return 0
        }
        return list[0] as Int
    }

    @Suppress("UNCHECKED_CAST")
    fun checkEventDateSection(list: List<Any>, preList: List<Any>? = null): ArrayList<Any> {
        val dataList = arrayListOf<Any>()
        if (list.isNullOrEmpty()) {
            return dataList
        }
        if (preList.isNullOrEmpty()) {
            return dataList
        }

        try {
            // The earlier list's last date header; a String equal to it is treated as a
            // repeated section header and skipped.
            val lastDate = preList.last { it is String }.toString()
            list.forEachIndexed { index, data ->
                // the first element holds the total count
                if (index == 0) {
                    return@forEachIndexed
                } else {
                    if (data is String) {
                        if (lastDate.isEmpty()) {
                            dataList.add(data)
                        } else {
                            if (lastDate != data) {
                                dataList.add(data)
                            }
                        }
                    } else {
                        dataList.add(data)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
        return dataList
    }

    fun drawEventList(eventList: ArrayList<Any>, totalCount: Int) {
        // initial request
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.initialPrefetchItemCount = 15
        layoutManager.isItemPrefetchEnabled = true
        (eventRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        with(eventRecyclerView) {
            this.layoutManager = layoutManager
            setHasFixedSize(true)
            // With nested scrolling off, the NestedScrollView does the scrolling, and its listener
            // below drives paging.
            isNestedScrollingEnabled = false

            // The adapter receives the page with its count still at position 0.
            eventListAdapter = EventListAdapter(eventList, object : OnCustomItemClickListener {
                override fun onItemClick(view: View?, position: Int, section: Int) {
                    // no action
                }
            })
            adapter = eventListAdapter
        }
        // for add data refresh nested scroll view
        eventNestedScrollView.setOnScrollChangeListener(object :
            NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // The bottom test uses the last child. With a child 3000 px tall and a 1000 px
                // viewport, scrolling down to scrollY 2000 or more asks for a page.
                val view = v?.getChildAt(v.childCount - 1)
                // While a page is loading its loading row shows, and no further page is asked.
                if (v != null && view != null && !eventListAdapter.loadMore &&
                    scrollY >= view.measuredHeight - v.measuredHeight && scrollY > oldScrollY
                ) {
                    //add data
                    eventListAdapter.showLoadMore(true)
                    // filePage rises on every bottom hit, even past the end; loadMoreEvent then
                    // sets fileIndex for the request.
                    loadMoreEvent(++filePage, FILE_COUNT, totalCount)
                    // fileIndex 0 here means no page is left, so the loading row just shown is
                    // removed.
                    if (fileIndex > 0) {
                        getEventList(fileIndex)
                    } else {
                        eventListAdapter.showLoadMore(false)
                    }
                }
            }
        })
    }

    override fun onRefresh() {
        try {
            eventList.clear() // clear backup data
            // Before the first draw the lateinit adapter is unset; the access throws, and the
            // catch only logs, so that refresh does nothing.
            eventListAdapter.clear() // clear cache data
            initialEventIndex()
            getEventList(fileIndex)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "onRefresh $Unit")
        }
    }

    private fun loadMoreEvent(page: Int, count: Int, totalCount: Int) {
        // With totalCount 120: page 1 gives index 50 and page 2 gives 100, both below 120, so 50
        // rows are asked for.
        val index = page.times(count)
        // Only an offset below the total count is asked for; fileCount stays at one full page.
        if (index < totalCount) {
            fileIndex = index
            fileCount = FILE_COUNT
        } else {
            // Past the last page nothing is asked: offset 0 hides the loading row again.
            fileIndex = 0
        }
    }

    /**
     * Puts the paging state back to the first page, so that getEventList draws instead of
     * appending.
     */
    private fun initialEventIndex() {
        totalCount = 0//default index
        fileIndex = 0
        filePage = 0
        fileCount = FILE_COUNT
    }

    companion object {

        private const val TAG = "EventFragment"
        private const val DEBUG = false

        /**
         * Rows per page; loadMoreEvent multiplies it by the page number to get the offset.
         */
        private const val FILE_COUNT = 50 // default 50
        private const val ARG_EVENT_STATUS = "eventStatus"

        @JvmStatic
        fun newInstance() =
            EventFragment().apply {}
    }

    override fun onClick(v: View?) {
        v?.id?.let {
            when (it) {
                R.id.event_filter_button,
                R.id.event_filter_background_button -> {
                    activity?.findViewById<BottomNavigationView>(R.id.nav_main)?.visibility =
                        View.INVISIBLE
                    // replace swaps this fragment out of main_container.
                    // commitNowAllowingStateLoss runs at once and does not throw when state has
                    // already been saved.
                    activity?.supportFragmentManager?.beginTransaction().
                        run {
                            this?.replace(
                                R.id.main_container,
                                TimeRangeFragment.newInstance()
                            )
                            this
                        }?.commitNowAllowingStateLoss()
                }
            }
        }
    }
}
