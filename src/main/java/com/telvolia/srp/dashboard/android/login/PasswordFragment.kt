/*
 * Shows either a change-password or a reset-password screen in the login flow and, in reset mode,
 * sends the entered email to the server. The mode string from the arguments is read in onCreate,
 * then used to pick the layout in onCreateView and to decide in onViewCreated which ids get click
 * listeners, so all three must agree on "General" and "Reset". A reset click checks the email and
 * shows a non-cancelable progress dialog created in onActivityCreated, then sends the request. Its
 * callback colours the message and email border for success or failure, then dismisses the dialog.
 * The link back to sign-in pops the back stack.
 */
package com.telvolia.srp.dashboard.android.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.util.CustomIdlingResource
import com.telvolia.srp.dashboard.android.util.ProgressDialog
import com.telvolia.srpmodule.android.common.volley.VolleyService
import org.json.JSONObject

/**
 * Argument key: newInstance stores the mode under it and onCreate reads it back.
 */
private const val RESET_MODE = "Reset"

class PasswordFragment : Fragment(), View.OnClickListener {

    private val apiService = VolleyService.getInstance(MyApp.instance)

    /**
     * Null when no mode was passed; "General" and "Reset" are the only values the lifecycle
     * methods act on.
     */
    private var resetMode: String? = null

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* Get passed data */
        arguments?.let {
            resetMode = it.getString(RESET_MODE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView : View
        // With no mode, and with any unknown one, the reset layout is used; only "General" gets
        // the change-password layout.
        if(resetMode == null) {
            rootView = inflater.inflate(R.layout.fragment_sso_reset_password, container, false)
        } else {
            when(resetMode) {
                "General" -> {
                    rootView =
                        inflater.inflate(R.layout.fragment_sso_change_password, container, false)
                }

                "Reset" -> {
                    rootView =
                        inflater.inflate(R.layout.fragment_sso_reset_password, container, false)
                }

                else -> {
                    rootView = inflater.inflate(R.layout.fragment_sso_reset_password, container, false)
                }
            }
        }
         return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound per mode because each layout has its own ids; for a null or unknown
        // mode no listener is set.
        when(resetMode) {
            "General" -> {
                requireView().findViewById<TextView>(R.id.change_to_login_text_view).setOnClickListener(this)
                requireView().findViewById<Button>(R.id.change_password_button).setOnClickListener(this)
            }

            "Reset" -> {
                requireView().findViewById<TextView>(R.id.reset_to_login_text_view).setOnClickListener(this)
                requireView().findViewById<Button>(R.id.reset_password_button).setOnClickListener(this)
            }
        }
    }

    /**
     * The dialog stays null until this runs, and the safe calls in resetPasswordAPI then skip
     * showing or dismissing it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /* Force user to wait for the request to finish */
        progressDialog = ProgressDialog.newInstance()
        progressDialog?.isCancelable = false
    }

    /**
     * Both back-to-login ids share one action, so either layout can return to sign-in.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.reset_to_login_text_view,
            R.id.change_to_login_text_view -> signInPage()

            R.id.reset_password_button -> resetPasswordAPI()

            R.id.change_password_button -> changePasswordAPI()
        }
    }

    /**
     * Pops the back stack, returning to the screen that added this fragment with addToBackStack.
     */
    private fun signInPage() {
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * Returns without a request when the email is blank, e.g. "   "; otherwise it shows the dialog
     * and sends the text as userEmail to the /auth/forgetpwd path.
     */
    private fun resetPasswordAPI() {

        val emailEditText : EditText = requireView().findViewById(R.id.email_edit_text)
        val email = emailEditText.text

        /* Check email whether is blank or not */
        if(email == null || email.isBlank()) {
            return
        }

        /* Show progress dialog */
        activity?.supportFragmentManager?.let { fragmentManager ->
            progressDialog?.show(fragmentManager, "Progress")
        }

        val jsonBody = JSONObject()
        jsonBody.put("userEmail", email)

        // Counted here to mark the request as in flight until the callback below.
        CustomIdlingResource.increment()
        // Any JSONObject reply counts as success and anything else as failure; in both cases the
        // dialog is dismissed and the idling count released, balancing the increment above.
        apiService.get("/auth/forgetpwd", jsonBody) { obj ->
            if(obj is JSONObject) {
                onNormal()
            } else {
                onError()
            }

            /* Cancel progress dialog */
            progressDialog?.dismiss()
            CustomIdlingResource.decrement()
        }
    }

    private fun changePasswordAPI() {
        //TODO: Fill out this function
    }

    /**
     * Returns null while the fragment has no context, and onNormal and onError then change
     * nothing.
     */
    private fun getColor(@ColorRes id: Int): Int? {
        return context?.let {
            ContextCompat.getColor(it, id)
        }
    }

    /**
     * Success look: accent-coloured reset message and the normal email border.
     */
    private fun onNormal() {
        getColor(R.color.colorAccent)?.let { color ->
            val msgTextView : TextView = requireView().findViewById(R.id.reset_password_msg)
            msgTextView.setTextColor(color)
            msgTextView.text = getString(R.string.reset_password_msg)
            val emailEditText : EditText = requireView().findViewById(R.id.email_edit_text)
            emailEditText.setBackgroundResource(R.drawable.edit_text_border)
        }
    }

    /**
     * Failure look: error colour, error message and the error border on the email field.
     */
    private fun onError() {
        getColor(R.color.colorError)?.let { errorColor ->
            val msgTextView: TextView = requireView().findViewById(R.id.reset_password_msg)
            msgTextView.setTextColor(errorColor)
            msgTextView.text = getString(R.string.reset_password_error_msg)
            val emailEditText: EditText = requireView().findViewById(R.id.email_edit_text)
            emailEditText.setBackgroundResource(R.drawable.edit_text_error_border)
        }
    }

    companion object {

        private const val TAG = "PasswordFragment"
        private const val DEBUG = false

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment [PasswordFragment].
         */
        @JvmStatic
        fun newInstance(resetMode: String) =
            PasswordFragment().apply {
                // The mode travels in the arguments bundle, so it is kept when the fragment is
                // recreated.
                arguments = Bundle().apply {
                    putString(RESET_MODE, resetMode)
                }
            }
    }
}
