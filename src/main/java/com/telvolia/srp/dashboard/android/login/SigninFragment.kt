package com.telvolia.srp.dashboard.android.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telvolia.srp.dashboard.android.BuildConfig
import com.telvolia.srp.dashboard.android.R

private const val ARG_SRP = "SELECTED_SRP"
private const val ARG_SRP_NAME = "SELECTED_SRP_NAME"

class SigninFragment : Fragment(), View.OnClickListener {

    /**
     * Becomes true only when the passed SRP id equals EMPTY.
     */
    private var dualAccount = false
    private var selectedSrpId: String? = null
    private var selectedSrpName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            selectedSrpId = it.getString(ARG_SRP)
            selectedSrpName = it.getString(ARG_SRP_NAME)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sso_signin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Views are looked up after onCreateView has returned, so requireView() does not throw
        // here.
        requireView().findViewById<TextView>(R.id.sso_forget_pwd_text_view).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.sso_go_back_text_view).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.log_in_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.sso_make_new_srp_text_view).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.dual_account_login_text_view).setOnClickListener(this)

        // selected srp, show srp status
        selectedSrpId?.let { id ->
            if (id != EMPTY) {
                requireView().findViewById<TextView>(R.id.sso_srp_name_text_view).text = selectedSrpName

                (activity as? LoginActivity)?.changeSelectedSrp(id)
            } else {
                // dual account login
                dualAccount = true

                // Hides the prompt to select an SRP and the link back to dual-account login, since
                // this screen already is the dual-account login.
                requireView().findViewById<TextView>(R.id.not_selected_text_view).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.dual_account_login_text_view).visibility = View.GONE

                (activity as? LoginActivity)?.changeSelectedSrp(EMPTY)
            }
        }
    }


    override fun onClick(v: View?) {

        when (v?.id) {
            // forget password
            R.id.sso_forget_pwd_text_view -> {
                //TODO: Implement reset password
            }

            //****** change srp
            R.id.sso_make_new_srp_text_view,
            R.id.sso_go_back_text_view -> {
                // Throws if the fragment was created without arguments, because selectedSrpId is
                // then null.
                activity?.let {
                    (it as? LoginActivity)?.gotoSrpEditor(selectedSrpId!!)
                }
            }

            // login
            R.id.log_in_button -> {
                //TODO: Login function
            }

            // ***** switch back to SRP account login
            R.id.dual_account_login_text_view -> activity?.let { (activity as LoginActivity).goBackSRPAccountLogin() }
        }

    }

    companion object {

        private val DEBUG = BuildConfig.DEBUG
        private val TAG = SigninFragment::class.java.simpleName
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param srpId The selected SRP id.
         * @param srpName The name of selected srp.
         * @return A new instance of fragment SigninFragment.
         */
        @JvmStatic
        fun newInstance(srpId: String, srpName: String) =
            SigninFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SRP, srpId)
                    putString(ARG_SRP_NAME, srpName)
                }
            }
    }

}
