/*
 * Retrofit declaration of the app's backend calls, each a form-encoded POST whose JSON answer Gson
 * turns into the named Parser class. RestClient.client builds it, so every relative path here
 * resolves under SERVER_URL plus api/. The fixed-field methods send each argument under its @Field
 * name, while userActions, checkAttendance, markAttendance and markLeave send whatever keys the
 * caller puts in the map.
 */
package `in`.welmevia.brotherapp.Helper

import `in`.welmevia.brotherapp.Parser.CallParser
import `in`.welmevia.brotherapp.Parser.CheckAttendanceParser
import `in`.welmevia.brotherapp.Parser.ConveyanceParser
import `in`.welmevia.brotherapp.Parser.LoginParser
import `in`.welmevia.brotherapp.Parser.MarkAttendanceParser
import `in`.welmevia.brotherapp.Parser.MarkLeaveParser
import `in`.welmevia.brotherapp.Parser.UserActionParser

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The app's API. Every call is a form POST; flag "1" logs in, "0" registers and "3" changes a
 * forgotten password.
 */
interface ApiInterface {

    @FormUrlEncoded
    @POST("login")
    fun login(@Field("username") username: String, @Field("password") password: String, @Field("flag") flag: String,
              @Field("token") token: String, @Field("firebaseToken") firebaseToken: String?): Call<LoginParser>

    /**
     * Posts to the same login path and is answered with the same LoginParser; only the flag and
     * the extra fields differ.
     */
    @FormUrlEncoded
    @POST("login")
    fun forgotpass(@Field("username") username: String, @Field("password") password: String, @Field("cpassword") cpassword: String,
                   @Field("mobile") mobile: String, @Field("flag") flag: String, @Field("token") token: String): Call<LoginParser>

    @FormUrlEncoded
    @POST("openCalls")
    fun openCalls(@Field("tockenNo") tockenNo: String, @Field("brotherId") brotherId: String, @Field("status") status: String,
                  @Field("count") count: String): Call<CallParser>

    /**
     * Each map entry becomes one form field; Retrofit throws on a null key or value.
     */
    @FormUrlEncoded
    @POST("userActions")
    fun userActions(@FieldMap fields: HashMap<String, String>): Call<UserActionParser>

    /**
     * All values go as strings; kms is empty for a public-transport trip, and latLng holds a JSON
     * array with one entry per tracked point, as the conveyance tests show.
     */
    @FormUrlEncoded
    @POST("conveyance")
    fun conveyancePOST(@Field("brotherId") brotherId: String, @Field("tockenNo") tockenNo: String, @Field("transactionNo") transactionNo: String,
                       @Field("from") from: String, @Field("to") to: String, @Field("conveyanceType") conveyanceType: String,
                       @Field("kms") kms: String, @Field("latLng") latLng: String, @Field("flag") flag: String,
                       @Field("remarks") remarks: String, @Field("amount") amount: String, @Field("clusterId") clusterId: String): Call<ConveyanceParser>

    @FormUrlEncoded
    @POST("checkAttendance")
    fun checkAttendance(@FieldMap fields: HashMap<String, String>): Call<CheckAttendanceParser>

    @FormUrlEncoded
    @POST("markAttendance")
    fun markAttendance(@FieldMap fields: HashMap<String, String>): Call<MarkAttendanceParser>

    @FormUrlEncoded
    @POST("markLeave")
    fun markLeave(@FieldMap fields: HashMap<String, String>): Call<MarkLeaveParser>
}
