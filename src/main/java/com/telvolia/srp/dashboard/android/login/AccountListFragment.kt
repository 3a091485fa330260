/*
 * Lists the saved accounts on the login screen and lets the user pick one, start a new sign-in, or
 * open the account manager. Each resume takes both view models from the hosting LoginActivity. It
 * then loads every user on an IO coroutine and builds a fresh adapter on the UI thread. Tapping a
 * row stores that user in `currentUser`; Done copies it into `loginViewModel.user` and the shared
 * preferences. Each route back to sign-in clears the back stack and puts a SigninFragment into
 * `login_container`.
 */
package com.telvolia.srp.dashboard.android.login

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.telvolia.srp.dashboard.android.LoginActivity
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.main.OnCustomItemClickListener
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.UserViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The fragment is the click listener for all five header and footer views, and `onClick` tells
 * them apart by id.
 */
class AccountListFragment: Fragment(), View.OnClickListener {

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var userViewModel: UserViewModel
    internal lateinit var accountListRecyclerView: RecyclerView
    internal lateinit var accountListAdapter: AccountListAdapter
    /**
     * Stays null until a row is tapped, and is reset to null whenever the list is rebuilt. While
     * it is null, Done does nothing.
     */
    internal var currentUser: User? = null
    /**
     * Applied to the Done text once a row is chosen, to show that Done now has an effect.
     */
    internal val white = ContextCompat.getColor(MyApp.instance, R.color.white)

    companion object {
        private const val TAG = "AccountListFragment"
        private const val DEBUG = false
        @JvmStatic
        fun newInstance() = AccountListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_account_list, container, false)
        accountListRecyclerView = view.findViewById(R.id.account_list_recyclerView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.account_list_done_text_view).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.account_list_back_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.account_list_back_background_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.account_list_sign_in_text_view).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.account_list_manage_account_text_view).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun initialSetup() {
        try {
            // If the host is not a LoginActivity or a view model is null, the exception is caught
            // and logged, and the list is not loaded.
            userViewModel = (activity as LoginActivity?)?.userViewModel ?: throw Exception("Invalid LoginActivity")
            loginViewModel = (activity as LoginActivity?)?.loginViewModel ?: throw Exception("Invalid LoginActivity")
            getDBUsers()
        } catch (e: Exception) {
            Log.e(TAG, e.printStackTrace().toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the account manager reloads the list with any
        // edits made there.
        initialSetup()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.account_list_back_background_button, R.id.account_list_back_button -> {
                goToLogin()
            }
            R.id.account_list_done_text_view -> {
                // `run` on the nullable user means Done is ignored until a row has been chosen.
                currentUser?.run {
                    loginViewModel.user.initial(this)
                    // The url, name and password are each written under their own preference key,
                    // with a separate `apply` for each.
                    MyApp.srpPref?.edit()?.putString("currentUrl", this.url)?.apply()
                    MyApp.srpPref?.edit()?.putString("currentEmail", this.name)?.apply()
                    MyApp.srpPref?.edit()?.putString("currentPW", this.password)?.apply()
                    goToLogin()
                }
            }
            R.id.account_list_manage_account_text_view -> {
                goToManager()
            }
            R.id.account_list_sign_in_text_view -> {
                // Sign in clears the view model's user and sets the shared `newAccount` flag
                // before going to the sign-in screen.
                loginViewModel.resetUser()
                LoginViewModel.newAccount = true
                goToLogin()
            }
        }
    }

    private fun getDBUsers() {
        // The database read happens on the IO dispatcher. `drawAccountList` then posts to the UI
        // thread, because views may not be touched from here.
        GlobalScope.launch(Dispatchers.IO){
            val users = userViewModel.getAll()
            // A result that is not a list is dropped, and the list on screen stays as it was.
            if(users is List<*>) {
                drawAccountList(users as List<Any>)
            }
        }
    }

    private fun drawAccountList(users: List<Any>) {
        activity?.runOnUiThread(object: Runnable{
            override fun run() {
                val listener = object: OnCustomItemClickListener {
                    override fun onItemClick(v: View?, position: Int, section: Int) {
                        try{
                            // The position indexes the same `users` list the adapter was given, so
                            // it matches the tapped row.
                            currentUser = users[position] as User
                            requireView().findViewById<TextView>(R.id.account_list_done_text_view).setTextColor(white)
                        } catch (e: Exception) {
                            Log.e(TAG, e.printStackTrace().toString())
                        }
                    }
                }

                accountListAdapter = AccountListAdapter(users, listener)

                val layoutManager = LinearLayoutManager(activity)
                layoutManager.apply {
                    initialPrefetchItemCount = 15
                    isSmoothScrollbarEnabled = true
                }

                (accountListRecyclerView.itemAnimator as SimpleItemAnimator).apply {
                    // With change animations off, the `notifyItemChanged` calls that move the
                    // selection redraw the rows without a cross-fade.
                    supportsChangeAnimations = false
                }

                // The list was just rebuilt, so any earlier index or choice would point at the
                // wrong user.
                AccountListAdapter.selectedPosition = -1
                currentUser = null
                accountListRecyclerView.layoutManager = layoutManager
                accountListRecyclerView.setHasFixedSize(true)
                accountListRecyclerView.adapter = accountListAdapter
            }
        })
    }

    private fun goToLogin(user: User? = null) {
        try {
            // Falls back to "dashboard" when no `currentSRP` value is stored. The value is passed
            // to SigninFragment along with an empty first argument.
            val currentSRP = MyApp.srpPref?.getString("currentSRP", "dashboard").toString()
            // A null name with the INCLUSIVE flag pops the whole back stack, so no account-manager
            // entries stay under the sign-in screen.
            activity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // `commitAllowingStateLoss` lets this replace go through even if the activity has
            // already saved its state.
            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.login_container, SigninFragment.newInstance("", currentSRP))?.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e(TAG, e.printStackTrace().toString())
        }
    }

    private fun goToManager() {
        try {
            // Added to the back stack, so Back returns to this list, and `onResume` then reloads
            // it.
            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.login_container, AccountManagerFragment.newInstance())?.addToBackStack(null)?.commit()
        } catch (e: Exception) {
            Log.e(TAG, e.printStackTrace().toString())
        }
    }
}
