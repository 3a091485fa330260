/*
 * Turns three clickable views and the hardware Back key into fragment swaps in main_container. The
 * key listener is attached in onResume and removed in onPause, so Back is handled here only while
 * the fragment is resumed and its root view holds focus. Each swap replaces the container's
 * fragment and commits at once with state loss allowed, and no swap adds a back-stack entry.
 */
package com.telvolia.srp.dashboard.android.main

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telvolia.srp.dashboard.android.R

/**
 * The dashboard's settings, opened by its setting button: the org entry leads to the org list,
 * and Back returns to the dashboard.
 */
class DashboardSettingFragment : Fragment(), View.OnClickListener {

    companion object {
        private const val TAG = "DashboardSettingFragment"

        @JvmStatic
        fun newInstance() = DashboardSettingFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard_setting, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so requireView() already has a view here.
        requireView().findViewById<ImageButton>(R.id.dashboard_setting_back_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.dashboard_setting_back_background_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.dashboard_setting_org_text_view).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The root must be focusable in touch mode and focused, or key events would not reach its
        // OnKeyListener.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                backToDashboard()
                true
            } else false
        }
    }

    override fun onPause() {
        super.onPause()
        // Removing the listener keeps the paused fragment's view from handling Back.
        view?.setOnKeyListener(null)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The back icon and the larger background button behind it both lead to the dashboard.
            R.id.dashboard_setting_back_button, R.id.dashboard_setting_back_background_button -> backToDashboard()
            R.id.dashboard_setting_org_text_view -> replaceWith(DashboardOrgFragment.newInstance())
        }
    }

    private fun backToDashboard() = replaceWith(DashboardFragment.newInstance())

    private fun replaceWith(fragment: Fragment) {
        // commitNowAllowingStateLoss runs the replace synchronously and does not throw after state
        // is saved. With no activity, the safe calls do nothing.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.main_container, fragment)
            ?.commitNowAllowingStateLoss()
    }
}
