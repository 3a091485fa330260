/*
 * Exercises the main screen after a real sign-in. It covers bottom-bar and back navigation, the
 * paged event list with refresh, and the filter page that saves a time range and levels. It also
 * covers custom ranges sent as UTC, the merging of date headers between pages, and reading a
 * remembered account back from Room. The class replaces the server's events with 51 generated
 * ones, so paging gets a full first page and a second page of one event. Tests poll with waitFor
 * and inspect the recorded event requests in order. While the list is shown, the default time zone
 * is UTC.
 */
package com.telvolia.srp.dashboard.android

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telvolia.srp.dashboard.android.database.UserRoom
import com.telvolia.srp.dashboard.android.main.DashboardFragment
import com.telvolia.srp.dashboard.android.main.EventFragment
import com.telvolia.srp.dashboard.android.main.EventListAdapter
import com.telvolia.srp.dashboard.android.main.SettingFragment
import com.telvolia.srp.dashboard.android.main.TimeRangeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import kotlinx.coroutines.GlobalScope
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MainJobsTest : ServerTest() {

    /** The stand-in's data with 51 events, ten minutes apart, alternately critical and warning. */
    override fun data(): File {
        // Starts from the shared stubs/data.json and replaces its events member with the generated
        // array.
        val data = JsonParser.parseString(File("stubs/data.json").readText()).asJsonObject
        data.add("events", JsonArray().apply {
            for (i in 0 until 51) add(JsonObject().apply {
                addProperty("eventName", "Event $i")
                addProperty("content", "Content $i")
                // Even indexes are critical, so 26 of the 51 events (0, 2 up to 50) are critical,
                // which is the row count the filter test waits for.
                addProperty("level", if (i % 2 == 0) "critical" else "warning")
                // Ages run 1, 11 and so on up to 501 minutes, so Event 0 is the newest and Event
                // 50 the oldest.
                addProperty("ageMinutes", 10 * i + 1)
            })
        })
        // The data is written to a temporary file that is removed when the JVM exits, because
        // ServerTest hands data() to the server as a File.
        return File.createTempFile("data", ".json").apply { writeText(data.toString()); deleteOnExit() }
    }

    /** Rows of the event list that show an event (view type 1), headers and loading row left out. */
    private fun eventRows(main: MainActivity): Int {
        // Returns 0 before the list has an adapter, so waitFor can poll from the start.
        val adapter = main.findViewById<RecyclerView>(R.id.event_recycler_view).adapter ?: return 0
        return (0 until adapter.itemCount).count { adapter.getItemViewType(it) == 1 }
    }

    /**
     * Keeps the order of the requests, so last() is the newest event request.
     */
    private fun eventRequests() = server.requests.filter { it.startsWith("GET /api/events") }

    private fun openEvents(): MainActivity {
        // Set before the screen opens, so the list's date headers and times are computed in UTC
        // regardless of the host's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val main = mainScreen()
        // Selecting this item switches the main screen to EventFragment.
        main.findViewById<BottomNavigationView>(R.id.nav_main).selectedItemId = R.id.event_nav
        return main
    }

    @Test
    fun bottomBarAndBackNavigate() {
        val main = mainScreen()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_main)
        assertTrue(main.fragment() is DashboardFragment)
        nav.selectedItemId = R.id.event_nav
        assertTrue(main.fragment() is EventFragment)
        nav.selectedItemId = R.id.setting_nav
        assertTrue(main.fragment() is SettingFragment)
        // The settings page hides the bottom bar.
        assertEquals(View.GONE, nav.visibility)
        // Back from settings returns to the events page rather than leaving.
        main.onBackPressed()
        assertTrue(main.fragment() is EventFragment)

        // Back on a main page asks for confirmation before leaving: the negative button keeps the
        // activity and the positive one finishes it.
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun eventsLoadPagesAndRefresh() {
        // Saves a seven-day range in preferences before the list opens, so the first request
        // already uses it.
        MyApp.pref?.edit()?.putString("eventStatus_from", "now-7d")?.putString("eventStatus_to", "now/d")?.apply()
        val main = openEvents()
        // The first page holds 50 events and is requested as index=0&count=50.
        waitFor { eventRows(main) == 50 }
        assertEquals("Today", main.findViewById<RecyclerView>(R.id.event_recycler_view)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.event_section_title_text_view).text)
        assertTrue(eventRequests().last().contains("index=0&count=50"))

        val scroll = main.findViewById<NestedScrollView>(R.id.event_nested_scroll_view)
        // A scroll can only reach a new bottom once the content is taller than the view.
        waitFor { scroll.getChildAt(0).measuredHeight > scroll.measuredHeight }
        val before = eventRequests().size
        // Reaching the bottom starts loading the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
        // reaching the bottom again while the page loads asks no further page, and the loading row stays
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
        // The adapter's loadMore flag stays true while that page is loading.
        assertTrue((main.findViewById<RecyclerView>(R.id.event_recycler_view).adapter as EventListAdapter).loadMore)
        waitFor { eventRows(main) == 51 }
        // Exactly one more request is sent, for index=50, despite the two bottom hits.
        assertEquals(before + 1, eventRequests().size)
        assertTrue(eventRequests().last().contains("index=50&count=50"))

        // past the last page nothing more is asked, and no loading row is left under the last event
        val asked = eventRequests().size
        // Waits until the added row has extended the content below the current view, so the next
        // scroll really moves to the bottom.
        waitFor { scroll.getChildAt(0).measuredHeight > scroll.scrollY + scroll.measuredHeight }
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
        ShadowLooper.idleMainLooper()
        // After the second page, which held only 1 event, reaching the bottom asks for nothing
        // more and adds no loading row.
        assertEquals(asked, eventRequests().size)
        assertEquals(51, eventRows(main))
        val list = main.findViewById<RecyclerView>(R.id.event_recycler_view)
        waitFor { list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) != null }
        // The oldest event is the last item, with no loading row after it.
        assertEquals("Event 50", list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!
            .itemView.findViewById<TextView>(R.id.title_event_text_view).text)

        (main.fragment() as EventFragment).onRefresh()
        waitFor { eventRequests().last().contains("index=0") && eventRows(main) == 50 }

        // a refresh that fails ends its spinner
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.event_swipe_layout)
        // With the server stopped, the refresh request fails, and the spinner must still stop.
        server.stop()
        swipe.isRefreshing = true
        (main.fragment() as EventFragment).onRefresh()
        waitFor { !swipe.isRefreshing }
    }

    @Test
    fun filterSavesRangeAndLevelsForTheEventList() {
        val main = openEvents()
        waitFor { eventRequests().isNotEmpty() }
        main.findViewById<ImageButton>(R.id.event_filter_button).performClick()
        assertTrue(main.fragment() is TimeRangeFragment)
        // The 7-day button saves the range as "now-7d" in eventStatus_from.
        main.findViewById<Button>(R.id.time_range_7day_button).performClick()
        main.findViewById<Switch>(R.id.time_range_critical_switch).isChecked = true
        // Only critical stays on. The request then carries level=critical followed by further
        // parameters, and the list shrinks to the 26 critical events.
        main.findViewById<Switch>(R.id.time_range_warning_switch).isChecked = false
        main.findViewById<TextView>(R.id.time_range_done_text_view).performClick()

        assertEquals("now-7d", MyApp.pref?.getString("eventStatus_from", null))
        assertTrue(MyApp.pref!!.getBoolean("critical", false))
        waitFor { eventRequests().last().contains("level=critical&") }
        waitFor { eventRows(main) == 26 }
    }

    @Test
    fun customRangeFromPickersIsSentAsUtcTimes() {
        val main = openEvents()
        // chosen on a device eight hours ahead of UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"))
        main.findViewById<ImageButton>(R.id.event_filter_button).performClick()
        waitFor { main.findViewById<TextView>(R.id.time_range_start_date_picker).hasOnClickListeners() }
        main.findViewById<TextView>(R.id.time_range_start_date_picker).performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months count from 0, so this picks 2 January 2026.
            updateDate(2026, 0, 2)
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
        // Picking a custom date deselects the Today preset.
        assertFalse(main.findViewById<Button>(R.id.time_range_today_button).isSelected)
        main.findViewById<TextView>(R.id.time_range_start_time_picker).text = "09:30 AM"
        main.findViewById<TextView>(R.id.time_range_done_text_view).performClick()
        // The range start is saved as the date text and the time text joined by two underscores.
        assertEquals("Jan 02, 2026__09:30 AM", MyApp.pref?.getString("eventStatus_from", null))
        // Worked example: 2026-01-02 09:30 at UTC+8 is sent as startTs 2026-01-02T01:30:00Z, with
        // each colon encoded as %3A.
        waitFor { eventRequests().last().contains("startTs=2026-01-02T01%3A30%3A00Z") }
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

        // reopened, the saved range fills the pickers, and Done keeps it
        main.findViewById<ImageButton>(R.id.event_filter_button).performClick()
        // The saved start is split back into the date picker and the time picker.
        waitFor { main.findViewById<TextView>(R.id.time_range_start_date_picker).text.toString() == "Jan 02, 2026" }
        assertEquals("09:30 AM", main.findViewById<TextView>(R.id.time_range_start_time_picker).text.toString())
        // a field without a date or time opens its picker on the present one
        main.findViewById<TextView>(R.id.time_range_end_date_picker).apply { text = ""; performClick() }
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog() is DatePickerDialog && ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        main.findViewById<TextView>(R.id.time_range_end_time_picker).apply { text = ""; performClick() }
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog() is TimePickerDialog && ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        main.findViewById<TextView>(R.id.time_range_end_date_picker).text = "Jan 03, 2026"
        main.findViewById<TextView>(R.id.time_range_end_time_picker).text = "09:30 AM"
        // Done leaves the saved start value unchanged.
        main.findViewById<TextView>(R.id.time_range_done_text_view).performClick()
        assertEquals("Jan 02, 2026__09:30 AM", MyApp.pref?.getString("eventStatus_from", null))
    }

    @Test
    fun nextPageRepeatsNoDateHeaderOfThePreviousPage() {
        // rows are any non-String elements
        val previous = arrayListOf<Any>(60, "Today", 1, "2026/12/12", 2)
        val page = arrayListOf<Any>(60, "2026/12/12", 3, "2026/12/11", 4)
        // Worked example: the page begins with 60 and the header "2026/12/12", which is also the
        // last header of the previous page. Both are dropped, leaving 3, "2026/12/11", 4.
        assertEquals(listOf(3, "2026/12/11", 4), EventFragment().checkEventDateSection(page, previous))
    }

    @Test
    fun rememberedAccountIsReadBackFromDatabase() {
        val login = signIn("admin@example.com", "admin123", remember = true)
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        // Keeps the MainActivity intent so it can be started after the in-memory user is cleared.
        val intent = shadowOf(login).nextStartedActivity
        val dao = UserRoom.getInstance(login, GlobalScope).userDao()
        waitFor { offMain { dao.all }.isNotEmpty() }
        // Clears the user held by the view model, so the name and url checked below can only come
        // from the stored account.
        login.loginViewModel!!.resetUser()
        val main = start(intent) as MainActivity
        waitFor { main.loginViewModel?.user?.name == "admin@example.com" }
        assertEquals(server.url, main.loginViewModel?.user?.url)
    }
}
