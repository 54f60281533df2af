package `in`.welmevia.brotherapp.Dao

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "locModel")
class LocModel {
    /**
     * Left at 0, Room treats the key as unset and generates one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id_loc:Int = 0

    @ColumnInfo(name="lattitude")
    var lattitude:Double?=null

    @ColumnInfo(name="longitude")
    var longitude:Double?=null


    @ColumnInfo(name="tsc_id")
    var tsc_id:String?=null
}
