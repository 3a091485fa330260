/*
 * Lets the user pick saved accounts for deletion and then remove them from the database. On each
 * resume the fragment takes its view models from the hosting LoginActivity, loads all users on an
 * IO coroutine and draws them in a RecyclerView on the UI thread. A swipe on a row or the
 * confirmed Delete All dialog moves users from users into selectUsers. Nothing is deleted until
 * Done, which deletes each selected user and clears the stored current login if it was among them.
 * Done then goes back, or opens sign-in when no users are left.
 */
package com.telvolia.srp.dashboard.android.login

import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.telvolia.srp.dashboard.android.LoginActivity
import com.telvolia.srp.dashboard.android.MyApp
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.util.SwipeController
import com.telvolia.srp.dashboard.android.util.SwipeControllerActions
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel
import com.telvolia.srp.dashboard.android.viewmodel.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A simple [Fragment] subclass.
 * Use the [AccountManagerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AccountManagerFragment : Fragment(), View.OnClickListener {

    /**
     * Both view models are set in initialSetup on every resume; any method called before the first
     * resume would find them uninitialised.
     */
    private lateinit var userViewModel: UserViewModel
    private lateinit var loginViewModel: LoginViewModel
    private  lateinit var accountManagerAdapter: AccountManagerAdapter

    private lateinit var accountManagerRecyclerView: RecyclerView

    /**
     * Rebuilt on each drawAccountList call; the old helper is detached before a new one is
     * attached.
     */
    private var swipeController: SwipeController? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Holds the list shown in the adapter, minus entries already moved to selectUsers.
     */
    var users: ArrayList<Any>? = null
    /**
     * Users marked for deletion but not yet deleted; only Done writes them to the database.
     */
    var selectUsers: ArrayList<Any>? = null
    /**
     * Resolved once, when the fragment is constructed, from the application context rather than
     * the activity.
     */
    private val white:Int = ContextCompat.getColor(MyApp.instance,R.color.white)
    private val darkGrey:Int = ContextCompat.getColor(MyApp.instance,R.color.darkGrey)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check keeps selections made earlier if onCreate runs again on the same
        // instance.
        if(selectUsers == null) selectUsers = ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_account_manager, container, false)
        // Kept as a field because drawAccountList later sets it up from a background callback via
        // runOnUiThread.
        accountManagerRecyclerView = view.findViewById(R.id.account_manager_recyclerView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All three buttons share this fragment's onClick, which tells them apart by view id.
        requireView().findViewById<TextView>(R.id.account_manager_delete_all_text_view).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.account_manager_cancel_text_view).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.account_manager_done_text_view).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun initialSetup(){
        try {
            // If the activity is not a LoginActivity, the cast throws, the catch below logs it,
            // and getDBUsers never runs, so the list stays empty.
            userViewModel = this@AccountManagerFragment.activity?.let{ (it as LoginActivity).userViewModel } ?: throw Exception("Invalid LoginActivity")
            loginViewModel = this@AccountManagerFragment.activity?.let{ (it as LoginActivity).loginViewModel } ?: throw Exception("Invalid LoginActivity")
            // Runs only once both view models are assigned, since it calls userViewModel from a
            // coroutine.
            getDBUsers()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads and redraws the list each time the fragment resumes, so the list reflects the
        // database after returning to it.
        initialSetup()
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id matches no branch and does nothing.
        when(v?.id){
            R.id.account_manager_delete_all_text_view ->  deleteAll()
            R.id.account_manager_cancel_text_view -> goToList()
            R.id.account_manager_done_text_view -> {
                 GlobalScope.launch(Dispatchers.IO) {
                    // Runs when the list has entries or is null; for an empty list, Done does
                    // nothing and stays on this screen.
                    if (selectUsers?.isNotEmpty() != false) {
                        // An absent preference or absent preferences object becomes an empty
                        // string, which no saved user is compared against successfully unless its
                        // name or URL is empty.
                        val curUrl = MyApp.srpPref?.getString("currentUrl", "")?:""
                        val curEmail = MyApp.srpPref?.getString("currentEmail", "")?:""
                        try {
                            for (i in 0 until (selectUsers?.size ?: 0)) {
                                val user = selectUsers?.get(i)
                                if (user is User) {
                                    userViewModel.deleteUser(user.name,user.url)
                                    // If the deleted account is the one currently logged in, its
                                    // stored URL, password and email are removed and the login
                                    // view model is reset.
                                    if(user.name == curEmail && user.url == curUrl) {
                                        MyApp.srpPref?.edit()?.remove("currentUrl")?.apply()
                                        MyApp.srpPref?.edit()?.remove("currentPW")?.apply()
                                        MyApp.srpPref?.edit()?.remove("currentEmail")?.apply()
                                        loginViewModel.resetUser()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // An exception stops the remaining deletions, but navigation below
                            // still runs.
                            e.printStackTrace()
                            Log.e(TAG, Unit.toString())
                        }
                        // Fragment navigation must happen on the main thread, so the choice is
                        // posted back from the IO coroutine.
                        this@AccountManagerFragment.activity?.runOnUiThread {
                            // A null users list also counts as non-empty here. After Delete All,
                            // users is cleared, size is 0, and the user is sent to sign-in instead
                            // of back.
                            if (users?.size != 0) {
                                goToList()
                            } else {
                                goToLogin()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getDBUsers() {
        GlobalScope.launch(Dispatchers.IO) {
            // The call runs on Dispatchers.IO, so the database read stays off the main thread.
            val response = userViewModel.getAll()
            if (response is List<*>) {
                try {
                    // A List that is not an ArrayList makes this cast throw; the exception is
                    // caught and no list is drawn.
                    users = response as ArrayList<Any>
                    // Accounts already swiped stay off the list until Done deletes them.
                    users!!.removeAll(selectUsers.orEmpty().toSet())
                    // Receives the same list object held in users, not a copy.
                    drawAccountList(users!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, Unit.toString())
                }
            }
        }
    }

    private fun drawAccountList(dbUsers: List<Any>) {
        this@AccountManagerFragment.activity?.let {activity ->
            activity.runOnUiThread {
                val linearLayoutManager = LinearLayoutManager(activity)
                // Lets the layout manager lay out up to 15 rows ahead when nested prefetch is
                // used.
                linearLayoutManager.initialPrefetchItemCount = 15
                linearLayoutManager.setSmoothScrollbarEnabled(true)
                (accountManagerRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                    false
                accountManagerRecyclerView.layoutManager = linearLayoutManager
                accountManagerRecyclerView.setHasFixedSize(true)
                // A new adapter is built on every redraw, and the shared selectedPosition is
                // cleared so no row appears selected.
                accountManagerAdapter = AccountManagerAdapter(dbUsers, null)
                AccountManagerAdapter.selectedPosition = RecyclerView.NO_POSITION
                accountManagerRecyclerView.adapter = accountManagerAdapter
                val swipeControllerActions = object : SwipeControllerActions {
                    // Fires for the swipe action on the row at the given adapter position.
                    override fun onRightClicked(position: Int) {
                        // SelectUserList
                        try {
                            // A non-User entry, or a position out of range, throws and is only
                            // logged.
                            val user = dbUsers[position] as User
                            users?.remove(user)
                            selectUsers?.add(user)
                            accountManagerAdapter.users.removeAt(position)
                            accountManagerAdapter.notifyItemRemoved(position)
                            // Rebinding from the removed position to the end lets the later rows
                            // pick up their shifted positions.
                            accountManagerAdapter.notifyItemRangeChanged(
                                position,
                                accountManagerAdapter.itemCount
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e(TAG, Unit.toString())
                        }
                    }
                }
                swipeController = SwipeController(swipeControllerActions)
                if (swipeController != null) {
                    // The helper and decoration of an earlier draw are taken off first, so a
                    // redraw on resume leaves one of each.
                    itemTouchHelper?.attachToRecyclerView(null)
                    while (accountManagerRecyclerView.itemDecorationCount > 0) accountManagerRecyclerView.removeItemDecorationAt(0)
                    itemTouchHelper = ItemTouchHelper(swipeController!!)
                    // This decoration draws the swipe controller on every RecyclerView draw pass
                    // and updates the Done colour.
                    accountManagerRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                            swipeController?.onDraw(c)
                            displayDone()
                        }
                    })
                    itemTouchHelper?.attachToRecyclerView(accountManagerRecyclerView)
                }
            }
        }
    }

    internal fun goToList() {
        this@AccountManagerFragment.activity?.onBackPressed()
    }

    internal fun goToLogin(){
        try {
            // The default "dashboard" applies when the key is missing; if the preferences object
            // is null, toString yields the text "null".
            val currentSRP = MyApp.srpPref?.getString("currentSRP", "dashboard").toString()
            // Popping the whole back stack first leaves the new sign-in fragment as the only
            // entry, so Back cannot return to this screen.
            this@AccountManagerFragment.activity?.supportFragmentManager?.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE)
            this@AccountManagerFragment.activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.login_container, SigninFragment.newInstance("", currentSRP))
                ?.commitAllowingStateLoss()
        }catch (e:Exception){
            e.printStackTrace()
            Log.e(TAG, Unit.toString())
        }
    }

    private fun deleteAll(){
        // The third argument is passed as false to EditTextDialog.newInstance.
        val dialog = EditTextDialog.newInstance(
            getString(R.string.delete_all),
            getString(R.string.delete_all_message),
            false
        )
        // Without this, tapping outside could dismiss the dialog without running either callback.
        dialog.isCancelable = false
        // Confirming only marks every User for deletion and empties the visible list. The database
        // rows stay until Done is tapped.
        dialog.onOK = {
            for(i in 0 until (users?.size ?: 0)){
                val user = users?.get(i)
                if (user is User) {
                    selectUsers?.add(user)
                }
            }
            displayDone()
            users?.clear()
            accountManagerAdapter.users.clear()
            accountManagerAdapter.notifyDataSetChanged()
            dialog.dismiss()
        }
        // Cancel leaves both lists unchanged.
        dialog.onCancel = { dialog.dismiss() }
        this@AccountManagerFragment.activity?.supportFragmentManager?.let {
            dialog.show(it,
                "Delete All"
            )
        }
    }

    internal fun displayDone(){
        // The Done button is dark grey only when selectUsers is an empty list. It turns white once
        // anything is selected, and also when the list is null.
        if(selectUsers != null && selectUsers!!.size == 0)requireView().findViewById<TextView>(R.id.account_manager_done_text_view).setTextColor(darkGrey) else requireView().findViewById<TextView>(R.id.account_manager_done_text_view).setTextColor(white)
    }

    companion object {
        @JvmStatic
        fun newInstance() = AccountManagerFragment()
        /**
         * Used as the log tag for every caught exception in this class.
         */
        private const val TAG = "AccountManagerFragment"
        private const val DEBUG: Boolean = false
    }
}
