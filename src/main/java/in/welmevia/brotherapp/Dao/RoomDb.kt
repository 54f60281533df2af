/*
 * Declares the Room database holding the locModel table and hands out one shared instance, built
 * lazily under double-checked locking.
 */
package `in`.welmevia.brotherapp.Dao

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

import `in`.welmevia.brotherapp.Helper.AppUtil

@Database(entities = [LocModel::class], version = 1, exportSchema = false)
abstract class RoomDb : RoomDatabase() {
    abstract fun daoAccess(): DaoAccess

    companion object {

        /**
         * Volatile makes a newly built instance visible to other threads without taking the lock.
         */
        @Volatile
        private var INSTANCE: RoomDb? = null

        fun getAppDatabase(context: Context): RoomDb {
            if (INSTANCE == null) {
                synchronized(RoomDb::class) {
                    // Second check stops two threads that both saw null from each building a
                    // database.
                    if (INSTANCE == null)
                        // Any schema version change drops and recreates the tables instead of
                        // migrating, so stored locations are lost.
                        INSTANCE = Room.databaseBuilder(context, RoomDb::class.java, AppUtil.DATABASE_NAME).fallbackToDestructiveMigration().build()
                }
            }
            return INSTANCE as RoomDb
        }

        fun destroyInstance() {
            INSTANCE = null
        }

    }
}
