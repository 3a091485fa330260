/*
 * Lets the user pick an event time range (today, the last 7 days, or a custom start and end date
 * and time) and turn critical and warning events on or off. onCreateView takes the shared
 * MainViewModel from MainActivity. onActivityCreated then fills the titles from it and restores
 * the switches and the saved range from MyApp.pref. The quick-range buttons mark themselves
 * selected and fill the pickers, and the view model's resetCustomRange flag clears that selection
 * when it turns true. Done hands the range to the view model, saves the range and switches to
 * preferences, then replaces this fragment with EventFragment.
 */
package com.telvolia.srp.dashboard.android.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.telvolia.srp.dashboard.android.MainActivity
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.databinding.FragmentTimeRangeBinding
import com.telvolia.srp.dashboard.android.util.TimeConverter
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel

private const val ARG_EVENT_STATUS = "eventStatus"

/**
 * One click listener serves the back buttons, the done text and both quick-range buttons,
 * dispatching on the view id.
 */
class TimeRangeFragment : Fragment(), View.OnClickListener {
    private val DEBUG = false
    private val TAG = "TimeRangeFragment"

    /**
     * Set in onCreateView, which runs before onActivityCreated, where the observer and the default
     * setup first read it.
     */
    private lateinit var    mainViewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val dataBind = DataBindingUtil.inflate<FragmentTimeRangeBinding>(inflater, R.layout.fragment_time_range, container, false)
        // With no activity this throws Exception, and a host that is not MainActivity fails the
        // cast with ClassCastException.
        mainViewModel = activity?.let { (it as MainActivity).mainViewModel } ?: throw Exception("Invalid MainActivity")
        dataBind.viewModel = mainViewModel
        return dataBind.root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // notify on range date
        mainViewModel.resetCustomRange.observe(this, Observer<Boolean> {
            //unselect quick range when the custom date have been set
            if (it) { disableQuickRange() }
        })
        // Every listener is this fragment, so all clicks land in onClick.
        requireView().findViewById<ImageButton>(R.id.time_range_back_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.time_range_back_background_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.time_range_done_text_view).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.time_range_7day_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.time_range_today_button).setOnClickListener(this)
        // Order matters: the titles may hide the warning row before the switches and range are
        // restored, and any exception skips the remaining steps and is only logged.
        try {
            getEventConfigTitle()
            defaultEventStatus()
            defaultTimeRangeSetting()
        } catch (e: Exception){
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }

    }

    /**
     * Back to event fragment
     */
    private fun backToEvent(){
        // Commits synchronously, even after state has been saved; with no activity nothing
        // happens.
        this.activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.main_container, EventFragment.newInstance())?.commitNowAllowingStateLoss()
    }

    /**
     * Save status of time range to share preference
     */
    private fun saveSharePreference(key: String, value: String){
        // apply writes in the background, and if MyApp.pref is null the value is silently not
        // saved.
        MyApp.pref?.edit()?.putString(key,value)?.apply()
    }

    /**
     * Save time range value from the date and time picker for event selected
     */
    private fun saveTimeRangePreference(start: String, end: String){
        // Quick ranges store symbolic tokens, while a custom range stores picker texts joined by
        // "__". A date text D and time text T become "D__T", which setStartTimeTextView and
        // defaultTimeRangeSetting later split back apart.
        var startValue = ""
        var endValue = ""
        // quick range : today & 7day
        if (requireView().findViewById<Button>(R.id.time_range_today_button).isSelected){
            startValue = "now/d"
            endValue = "now/d"
        } else if (requireView().findViewById<Button>(R.id.time_range_7day_button).isSelected){
            startValue = "now-7d"
            endValue = "now/d"
        } else {
            // custom range
            startValue = "${requireView().findViewById<TextView>(R.id.time_range_start_date_picker).text}__${requireView().findViewById<TextView>(R.id.time_range_start_time_picker).text}"
            endValue = "${requireView().findViewById<TextView>(R.id.time_range_end_date_picker    ).text}__${requireView().findViewById<TextView>(R.id.time_range_end_time_picker    ).text}"
        }
        // The key names come from the caller; onClick passes the same keys that
        // defaultTimeRangeSetting reads.
        saveSharePreference(start, startValue)
        saveSharePreference(end, endValue)
    }

    /**
     * Save status of Switch to share preference
     */
    private fun saveCheckedChanged(){
        // Keys pair by index with the values below, and they match the keys defaultEventStatus
        // reads back.
        val keys = arrayOf("critical","warning")
        val vals = arrayOf(requireView().findViewById<Switch>(R.id.time_range_critical_switch).isChecked,requireView().findViewById<Switch>(R.id.time_range_warning_switch).isChecked)

        for (i in keys.indices) {
            // Each key opens and applies its own editor.
            MyApp.pref?.edit()?.putBoolean(keys[i],vals[i])?.apply()
        }
    }

    /**
     * click listener
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id){
            R.id.time_range_back_button, R.id.time_range_back_background_button -> backToEvent()
            R.id.time_range_done_text_view -> {
                // get quick range
                if (requireView().findViewById<Button>(R.id.time_range_today_button).isSelected) {
                    // These tokens match what saveTimeRangePreference stores for the same button.
                    mainViewModel.quickRangeCalculation("now/d", "now/d")
                } else if (requireView().findViewById<Button>(R.id.time_range_7day_button).isSelected) {
                    mainViewModel.quickRangeCalculation("now-7d", "now/d")
                } else {
                    // get the custom range
                    mainViewModel.customRangeCalculation(
                            "${requireView().findViewById<TextView>(R.id.time_range_start_date_picker).text} ${requireView().findViewById<TextView>(R.id.time_range_start_time_picker).text}",
                            "${requireView().findViewById<TextView>(R.id.time_range_end_date_picker).text} ${requireView().findViewById<TextView>(R.id.time_range_end_time_picker).text}")
                }
                // Saving must happen before backToEvent, because both saves read this fragment's
                // views, which the replacement removes.
                saveTimeRangePreference("eventStatus_from", "eventStatus_to")
                saveCheckedChanged()
                backToEvent()
            }
            R.id.time_range_7day_button -> {
                enable7day()
                // Writing false leaves the observer doing nothing, so choosing a quick range never
                // unselects itself; only a later true clears it.
                mainViewModel.resetCustomRange.value = false
            }
            R.id.time_range_today_button -> {
                enableToday()
                mainViewModel.resetCustomRange.value = false
            }
        }
    }

    /**
     * Set text view for starting time
     */
    private fun setStartTimeTextView(time: String){
        try {
            // Text without "__" makes index 1 throw. The exception is caught and logged, and the
            // date field keeps the whole string while the time field is unchanged.
            val targetDate = time.split("__")
            requireView().findViewById<TextView>(R.id.time_range_start_date_picker).text = targetDate[0]
            requireView().findViewById<TextView>(R.id.time_range_start_time_picker).text = targetDate[1]
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }

    }

    /**
     * Set text view of ending time
     */
    private fun setEndTimeTextView(time: String){
        try {
            val targetDate = time.split("__")
            requireView().findViewById<TextView>(R.id.time_range_end_date_picker).text = targetDate[0]
            requireView().findViewById<TextView>(R.id.time_range_end_time_picker).text = targetDate[1]
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    /**
     * Set view of title in event configuration
     */
    private fun getEventConfigTitle(){
        // "red" supplies the critical title and "orange" the warning title.
        val criticalTitle = mainViewModel.getEventTitle("red")
        val warningTitle  = mainViewModel.getEventTitle("orange")
        var isHideTitle = criticalTitle.isNullOrBlank()

        // A blank critical title leaves the layout's own text and keeps the row visible.
        if (!isHideTitle) {
            requireView().findViewById<TextView>(R.id.time_range_critical_text_view).text = criticalTitle
        }
        isHideTitle = warningTitle.isNullOrBlank()
        // A blank warning title hides the whole warning row: divider, hint icon, switch and label.
        if (isHideTitle){
            requireView().findViewById<ImageView>(R.id.time_range_divide_line4).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.time_range_warning_hint_image_view).visibility = View.GONE
            requireView().findViewById<Switch>(R.id.time_range_warning_switch).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.time_range_warning_text_view).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.time_range_warning_text_view).text = warningTitle
        }
    }

    /**
     * Mark 7day button is selected and unselected today btton
     */
    private fun enable7day(){
        //set quick range selected
        requireView().findViewById<Button>(R.id.time_range_7day_button).isSelected = true
        requireView().findViewById<Button>(R.id.time_range_today_button).isSelected = false

        // Both colors are null when the fragment has no context, and then the text colors stay as
        // they were.
        val selectedColor   = getColor(R.color.white)
        val unselectedColor = getColor(R.color.skyBlue)

        selectedColor?.let {
            requireView().findViewById<Button>(R.id.time_range_7day_button).setTextColor(it)
        }
        unselectedColor?.let {
            requireView().findViewById<Button>(R.id.time_range_today_button).setTextColor(it)
        }

        // set target day picker for 7 days
        val startDate   = TimeConverter.getStartOf7Day(-7)
        val endDate     = TimeConverter.getEndOf7Day()
        setStartTimeTextView(startDate)
        setEndTimeTextView(endDate)
    }

    /**
     * Mark today button is selected and unselected 7day btton
     */
    private fun enableToday(){
        //set quick range selected
        requireView().findViewById<Button>(R.id.time_range_today_button).isSelected = true
        requireView().findViewById<Button>(R.id.time_range_7day_button).isSelected = false

        val selectedColor   = getColor(R.color.white)
        val unselectedColor = getColor(R.color.skyBlue)

        selectedColor?.let {
            requireView().findViewById<Button>(R.id.time_range_today_button).setTextColor(it)
        }
        unselectedColor?.let {
            requireView().findViewById<Button>(R.id.time_range_7day_button).setTextColor(it)
        }
        // Uses the same start and end helpers as the "now/d" case in defaultTimeRangeSetting.
        val startDate   = TimeConverter.getStartOfDay()
        val endDate     = TimeConverter.getEndOfDay()
        setStartTimeTextView(startDate)
        setEndTimeTextView(endDate)
    }

    /**
     * Unselect quick range
     */
    private fun disableQuickRange(){
        //unselect quick range
        requireView().findViewById<Button>(R.id.time_range_7day_button).isSelected = false
        requireView().findViewById<Button>(R.id.time_range_today_button).isSelected = false

        // Both buttons get the unselected color, so neither appears active after a custom range is
        // set.
        val unselectedColor = getColor(R.color.skyBlue)
        unselectedColor?.let {
            requireView().findViewById<Button>(R.id.time_range_7day_button).setTextColor(it)
            requireView().findViewById<Button>(R.id.time_range_today_button).setTextColor(it)
        }
    }

    /**
     * Set the default time range
     */
    private fun defaultTimeRangeSetting(){
        // A missing key falls back to "now/d", which selects today. If MyApp.pref itself is null,
        // both values are null and the else branch runs.
        val timeStart : String? = MyApp.pref?.getString("eventStatus_from", "now/d")
        val timeEnd   : String? = MyApp.pref?.getString("eventStatus_to", "now/d")
        var start     : List<String>?
        var end        : List<String>?

        when (timeStart){
            "now/d" -> {
                // enableToday already fills the pickers, and the splits below feed the view
                // model's separate fields.
                enableToday()
                start = TimeConverter.getStartOfDay().split("__")
                end = TimeConverter.getEndOfDay().split("__")
            }
            "now-7d" -> {
                enable7day()
                start = TimeConverter.getStartOfDay(-7).split("__")
                end = TimeConverter.getEndOfDay().split("__")
            }
            else -> {
                disableQuickRange()
                // A saved custom "D__T" gives the list [D, T]. A value with no "__" has no index
                // 1, so the get below throws and onActivityCreated catches it.
                start   = timeStart?.split("__")
                end      = timeEnd?.split("__")
            }
        }

        // With a null list, toString turns the missing part into the text "null" before
        // getDefaultDate sees it.
        mainViewModel.startDate = TimeConverter.getDefaultDate(start?.get(0).toString())
        mainViewModel.startTime = TimeConverter.getDefaultDate(start?.get(1).toString())
        mainViewModel.endDate   = TimeConverter.getDefaultDate(end?.get(0).toString())
        mainViewModel.endTime   = TimeConverter.getDefaultDate(end?.get(1).toString())
    }

    /**
     * Default the event status
     */
    private fun defaultEventStatus() {
        val keys = arrayOf("critical","warning")
        // Shared across both iterations. When MyApp.pref is null it is never updated, so both
        // switches end up unchecked.
        var status  = false
        for (i in keys.indices) {
            // An absent key reads as false.
            MyApp.pref?.let { status = it.getBoolean(keys[i], false) }
            when (i) {
                0 -> requireView().findViewById<Switch>(R.id.time_range_critical_switch).isChecked = status
                1 -> requireView().findViewById<Switch>(R.id.time_range_warning_switch).isChecked  = status
            }
        }
    }

    /**
     * Get the color of the given resource id, or null without a context
     */
    private fun getColor(colorId: Int): Int? {
        // Returns null while the fragment is detached from a context.
        return this.context?.let {
            ContextCompat.getColor(it, colorId)
        }
    }

    /**
     * The factory takes no arguments and sets none.
     */
    companion object {
    @JvmStatic
    fun newInstance() = TimeRangeFragment()
    }
}
