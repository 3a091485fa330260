/*
 * Inflates the sign-up layout and routes both of its clickable views through onClick. On the
 * sign-up button, it posts the entered email as JSON through the app's shared Volley service. The
 * response callback decides the outcome by type alone: a JSONObject response is shown as success,
 * anything else as an error. CustomIdlingResource is incremented before the post and decremented
 * in the callback, after showResult has run.
 */
package com.telvolia.srp.dashboard.android.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.util.CustomIdlingResource
import com.telvolia.srpmodule.android.common.volley.VolleyService
import org.json.JSONObject

/** The sign-up screen: sends the entered email to the config's sign-up path and shows the result. */
class SignupFragment : Fragment(), View.OnClickListener {

    /**
     * One service instance is used for the fragment's lifetime, obtained from the application
     * instance.
     */
    private val apiService = VolleyService.getInstance(MyApp.instance)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sso_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.sign_up_button).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sign_up_to_login_text_view).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The safe calls turn a click that arrives with no attached activity into a no-op.
            R.id.sign_up_to_login_text_view -> activity?.supportFragmentManager?.popBackStack()
            R.id.sign_up_button -> signUpAPI()
        }
    }

    private fun signUpAPI() {
        val email = requireView().findViewById<EditText>(R.id.sign_up_email_edit_text).text
        // A blank email, whether empty or only whitespace, sends nothing and shows no message.
        if (email.isBlank()) return

        val jsonBody = JSONObject()
        // The request body has the single key userEmail, holding the text's current characters as
        // a String.
        jsonBody.put("userEmail", email.toString())
        CustomIdlingResource.increment()
        apiService.post(MyApp.apiManager?.signUp, jsonBody) { obj ->
            showResult(obj is JSONObject)
            CustomIdlingResource.decrement()
        }
    }

    private fun showResult(success: Boolean) {
        // If the fragment is no longer attached when the response arrives, it returns without
        // touching any view.
        val context = context ?: return
        val msgTextView = requireView().findViewById<TextView>(R.id.sign_up_msg)
        // Colour and text follow the same flag. For example, a non-JSONObject response gives
        // colorError with sign_up_error_msg.
        msgTextView.setTextColor(ContextCompat.getColor(context, if (success) R.color.colorAccent else R.color.colorError))
        msgTextView.text = getString(if (success) R.string.sign_up_msg else R.string.sign_up_error_msg)
    }

    companion object {
        @JvmStatic
        fun newInstance() = SignupFragment()
    }
}
