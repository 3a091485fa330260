/*
 * Room database holding the user table, exposed as one process-wide instance that is built the
 * first time getInstance is called.
 */
package com.telvolia.srp.dashboard.android.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(entities = [User::class], version = 1, exportSchema = false)
abstract class UserRoom : RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {

        @Volatile
        private var instance: UserRoom? = null

        fun getInstance(context: Context, scope: CoroutineScope): UserRoom {
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the second check inside synchronized stops two threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context, scope).also { instance = it }
            }
        }

        /**
         * The application context keeps the instance from holding an activity, and destructive
         * migration means a version change drops the user table and its rows instead of failing.
         */
        private fun buildDatabase(context: Context, scope: CoroutineScope): UserRoom =
            Room.databaseBuilder(context.applicationContext, UserRoom::class.java, "user-db")
                .fallbackToDestructiveMigration().addCallback(UserRoomCallback(scope)).build()

        /**
         * Room calls onCreate once, when the database file is first created; the coroutine it
         * launches on the IO dispatcher has an empty body, so no rows are written.
         */
        private class UserRoomCallback(private val scope: CoroutineScope) : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                if (instance != null) {
                    scope.launch(Dispatchers.IO) {
                        // No initial data is seeded
                    }
                }
            }
        }
    }
}
