/*
 * Room data access for the user table: an insert that replaces, queries by url or by url and name,
 * and deletes at the same levels.
 */
package com.telvolia.srp.dashboard.android.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserDao {

    /**
     * REPLACE turns insert into an upsert, so a row with the same url and name is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    /**
     * Room re-runs this query and emits a new list whenever the user table changes; users and all
     * use the same ordering.
     */
    @get:Query("SELECT * FROM user ORDER BY url ASC, name ASC")
    val users: LiveData<List<User>>

    @Query("SELECT * FROM user WHERE url = :url")
    fun getUser(url: String): List<User>

    /**
     * The name column is matched against the email parameter, and with the composite key this
     * finds at most one row.
     */
    @Query("SELECT * FROM user WHERE url = :url and name =:email")
    fun getUser(url: String, email: String): User

    @get:Query("SELECT * FROM user ORDER BY url ASC, name ASC")
    val all: List<User>

    @Query("DELETE FROM user where name = :email and url = :url")
    fun deleteUser(email: String, url: String)

    @Query("DELETE FROM user where url = :url")
    fun deleteUsers(url: String)

    @Query("DELETE FROM user")
    fun deleteAll()
}
