/*
 * Settings "about" screen that leads back to the main settings screen or on to the privacy policy
 * screen. Two back buttons and the device back key all go to the same routine. The back key is
 * caught by a key listener on the fragment's root view. That listener is attached in onResume and
 * removed in onPause, so it works only while the fragment is resumed. Each move replaces
 * main_container with a new fragment and commits at once without adding to the back stack.
 */
package com.telvolia.srp.dashboard.android.main

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.telvolia.srp.dashboard.android.R

class SettingAboutFragment : Fragment(), View.OnClickListener {

    companion object {
        private const val TAG = "SettingAboutFragment"
        private const val DEBUG = false

        @JvmStatic
        fun newInstance() =
            SettingAboutFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_about, container, false)
    }

    /**
     * This runs after onCreateView has returned the inflated layout, so requireView() has a view
     * to return here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.about_back_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.about_back_background_button)
            .setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.setting_privacy_policy_button)
            .setOnClickListener(this)

    }

    override fun onResume() {
        super.onResume()
        // A view gets key events only while it has focus, so the root view is made focusable in
        // touch mode and asked for focus before the listener is set.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Acting only on ACTION_DOWN navigates once per press instead of again on the
                // matching ACTION_UP. Returning true consumes the down event.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    backToSettingFragment()
                    return true
                }
                return false
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Removing the listener stops a paused fragment from reacting to the back key.
        view?.setOnKeyListener(null)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.about_back_background_button, R.id.about_back_button -> {
                backToSettingFragment()
            }
            R.id.setting_privacy_policy_button -> {
                // If the fragment is no longer attached, activity is null and the tap does
                // nothing.
                activity?.let {
                    it.supportFragmentManager.beginTransaction()
                        .replace(R.id.main_container, SettingPrivacyFragment.newInstance())
                        .commitNowAllowingStateLoss()
                }
            }
        }
    }

    private fun backToSettingFragment() {
        activity?.let {
            // The commit runs at once and is allowed after state has been saved. Without a back
            // stack entry, no back step returns to this fragment.
            it.supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, SettingFragment.newInstance())
                .commitNowAllowingStateLoss()
        }
    }
}
