/*
 * Retrofit declaration of GET calls to the sheet web app, built by RestClientSheets; every value
 * travels as a query parameter.
 */
package `in`.welmevia.brotherapp.Helper

import com.google.gson.JsonElement

import `in`.welmevia.brotherapp.Modal.updateJson

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The sheet web app: one sheet for the work log, one for attendance and one for the leave roster,
 * each told what to do by its "action".
 */
interface SheetsInterface {

    @GET("orders?action=insert")
    fun sendOrder(@Query("bid") brotherId: String, @Query("tno") transactionNo: String, @Query("money") money: String,
                  @Query("time") time: String, @Query("id") sheetId: String, @Query("days") days: String,
                  @Query("datetime") datetime: String): Call<JsonElement>

    @GET("orders")
    fun updateOrder(@Query("tno") transactionNo: String, @Query("money") money: String, @Query("time") time: String,
                    @Query("id") sheetId: String, @Query("days") days: String, @Query("action") action: String): Call<updateJson>

    /**
     * Each map entry becomes one query parameter; a null key or value makes Retrofit throw.
     */
    @GET("attendance")
    fun postAttendence_new(@QueryMap params: HashMap<String, String>): Call<updateJson>

    @GET("roster")
    fun postRooster(@QueryMap params: HashMap<String, String>): Call<updateJson>
}
