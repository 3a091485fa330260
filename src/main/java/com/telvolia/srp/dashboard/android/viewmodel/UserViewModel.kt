/*
 * Runs user database operations off the main thread for the Android UI and hands the results back
 * to callers. The init block builds the repository from the Room DAO and passes in the same scope
 * that the methods below launch into. Each suspend reader wraps one repository call in
 * suspendCoroutine and resumes its caller from an IO coroutine. Each writer returns its launched
 * Job so that callers can join or cancel it. All these coroutines are children of parentJob, which
 * onCleared cancels.
 */
package com.telvolia.srp.dashboard.android.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.telvolia.srp.dashboard.android.database.User
import com.telvolia.srp.dashboard.android.database.UserRepository
import com.telvolia.srp.dashboard.android.database.UserRoom
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "UserViewModel"
    }

    /**
     * Parent of every coroutine started on scope, so cancelling it in onCleared also cancels their
     * work.
     */
    private var parentJob = Job()
    /**
     * Reads the getter below, which has no backing field, so only parentJob must already be set at
     * this point. Launches default to Main, and each method overrides that with IO.
     */
    private val scope = CoroutineScope(coroutineContext)
    private val users: LiveData<List<User>>
    internal val repository: UserRepository

    init {
        val userDao = UserRoom.getInstance(application, scope).userDao()
        repository = UserRepository(userDao)
        users = repository.users
    }

    /**
     * Builds a new context on each read; its cancellation follows parentJob.
     */
    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main

    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
        parentJob.cancel()
    }

    /**
     * Any exception becomes an empty list, so callers cannot tell a failure from a lookup with no
     * matches.
     */
    suspend fun getUser(url: String): List<User> = suspendCoroutine { cont ->
        scope.launch(Dispatchers.IO) {
            try {
                cont.resume(repository.getUser(url))
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, ex.toString())
                // The caller is resumed all the same, so it does not wait forever
                cont.resume(emptyList())
            }
        }
    }

    /**
     * Unlike the list readers, a failure here is rethrown into the caller's coroutine rather than
     * replaced with a default value.
     */
    suspend fun getUser(url: String, email: String): User = suspendCoroutine { cont ->
        scope.launch(Dispatchers.IO) {
            try {
                cont.resume(repository.getUser(url, email))
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, ex.toString())
                // The caller is resumed all the same, so it does not wait forever
                cont.resumeWithException(ex)
            }
        }
    }

    /**
     * Reads repository.all on IO, and the caller gets an empty list on failure.
     */
    suspend fun getAll(): List<User> = suspendCoroutine { cont ->
        scope.launch(Dispatchers.IO) {
            try {
                cont.resume(repository.all)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, ex.toString())
                // The caller is resumed all the same, so it does not wait forever
                cont.resume(emptyList())
            }
        }
    }

    /**
     * Errors are caught inside the job, so the returned Job completes normally even when the
     * insert fails.
     */
    fun insert(user: User): Job {
        return scope.launch(Dispatchers.IO) {
            try {
                repository.insert(user)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, Unit.toString())
            }
        }
    }

    /**
     * Passes email first and url second to the repository, with the same error handling as insert.
     */
    fun deleteUser(email: String, url: String): Job {
        return scope.launch(Dispatchers.IO) {
            try {
                repository.deleteUser(email, url)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, Unit.toString())
            }
        }
    }

    fun deleteUsers(url: String): Job {
        return scope.launch(Dispatchers.IO) {
            try {
                repository.deleteUsers(url)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, Unit.toString())
            }
        }
    }

    /**
     * Returns at once, so join the Job to wait until the delete has finished.
     */
    fun deleteAll(): Job {
        return scope.launch(Dispatchers.IO) {
            try {
                repository.deleteAll()
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, Unit.toString())
            }
        }
    }
}
