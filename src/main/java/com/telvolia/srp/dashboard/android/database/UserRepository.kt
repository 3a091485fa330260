/*
 * Thin pass-through over UserDao; each member forwards to the DAO member of the same name and adds
 * no threading or caching.
 */
package com.telvolia.srp.dashboard.android.database

import androidx.lifecycle.LiveData

@Suppress("unused")
class UserRepository(private val userDao: UserDao) {
    val users: LiveData<List<User>> = userDao.users

    fun insert(user: User) = userDao.insert(user)

    fun getUser(url: String) = userDao.getUser(url)

    fun getUser(url: String, email: String) = userDao.getUser(url, email)

    /**
     * A getter, so every read runs a new query, unlike users, which is fetched once when the
     * repository is built.
     */
    val all get() = userDao.all

    fun deleteUser(email: String, url: String) = userDao.deleteUser(email, url)

    fun deleteUsers(url: String) = userDao.deleteUsers(url)

    fun deleteAll() = userDao.deleteAll()
}
