/*
 * Shows the privacy policy in a WebView and returns to SettingFragment on the back key or either
 * back button. The WebView is set up once in onCreateView; each onResume gets the policy URL from
 * the host MainActivity's MainViewModel, URL-decodes it and loads it, so the page reloads whenever
 * the fragment comes back. The back-key listener is attached in onActivityCreated and removed in
 * onPause, so it only acts while this fragment is resumed.
 */
package com.telvolia.srp.dashboard.android.main

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.telvolia.srp.dashboard.android.MainActivity
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel
import java.net.URLDecoder

class SettingPrivacyFragment : Fragment(), View.OnClickListener {

    private lateinit var mainViewModel: MainViewModel
    private lateinit var webView: WebView

    companion object {
        private const val DEBUG = false
        private const val TAG = "SettingPrivacyFragment"

        @JvmStatic
        fun newInstance(): SettingPrivacyFragment = SettingPrivacyFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting_privacy, container, false)
        webView = view.findViewById(R.id.privacy_webview)

        // Setting a plain WebViewClient keeps link clicks loading inside this WebView instead of
        // handing them to another app.
        webView.webViewClient = WebViewClient()
        // The page is drawn in a software layer rather than by hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired, and goes to the
        // network only when nothing is cached.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK // Use cache when available
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.privacy_back_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.privacy_back_background_button).setOnClickListener(this)

        // Listen for the back key on the fragment's root view
        view?.isFocusableInTouchMode = true
        // The root view needs focus for its OnKeyListener to see key presses.
        view?.requestFocus()
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, i: Int, keyEvent: KeyEvent): Boolean {
                // True only when the back key press is handled here
                var lastTouchDown = false
                // When the key is pressed
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    when (i) {
                        // When the key pressed is back button
                        KeyEvent.KEYCODE_BACK -> {
                            lastTouchDown = true
                            // Jump to About page
                            backToAboutFragment()
                        }
                    }
                }
                // Any other key, and the back key's ACTION_UP, returns false and passes on.
                return lastTouchDown
            }
        })
    }

    override fun onResume() {
        super.onResume()
        try {
            // A failed cast or URL lookup is logged in the catch and nothing is loaded, so the
            // WebView keeps its previous page.
            mainViewModel = (activity?.let { it as MainActivity }?.mainViewModel
                ?: throw Exception("Invalid MainActivity"))

            // Load the privacy policy
            webView.loadUrl(URLDecoder.decode(mainViewModel.getPrivatePolicyUrl(), "UTF-8"))
        } catch (e: Exception) {
            Log.e("SettingPrivacyFragment", e.printStackTrace().toString())
        }
    }

    override fun onPause() {
        super.onPause()
        // Avoid key conflict
        view?.setOnKeyListener(null)
    }

    override fun onClick(view: View?) {
        // Only the two back controls are handled; other ids are ignored.
        when (view?.id) {
            // When back button is clicked
            R.id.privacy_back_button, R.id.privacy_back_background_button -> {
                // Jump to About page
                backToAboutFragment()
            }
        }
    }

    // Jump to About Fragment
    private fun backToAboutFragment() {
        // Replaces this fragment with a new SettingFragment without a back-stack entry, committed
        // at once even after state is saved.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.main_container, SettingFragment.newInstance())
            ?.commitNowAllowingStateLoss()
    }
}
