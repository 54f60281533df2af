/*
 * Room data-access interface for the locModel table: read all rows, insert one or a list, update
 * or delete a single row, or clear the table.
 */
package `in`.welmevia.brotherapp.Dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface DaoAccess {

    @Query("SELECT * FROM locModel")
    fun getAll(): List<LocModel>

    @Query("DELETE from locModel")
    fun deleteAllLocs()

    @Insert
    fun insertMultipleLocs(list: ArrayList<LocModel>)

    @Insert
    fun insertOnlySingleLoc(model: LocModel)

    @Update
    fun updateLoc(loc: LocModel)

    /**
     * Update and delete match rows by the id_loc primary key.
     */
    @Delete
    fun deleteLoc(loc: LocModel)

}
