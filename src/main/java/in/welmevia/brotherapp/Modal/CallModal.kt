/*
 * Holds the fields of one record that Gson maps from JSON. Each field is a nullable string that
 * stays null when its key is missing. Most fields read capitalised JSON keys given by
 * SerializedName.
 */
package `in`.welmevia.brotherapp.Modal

import com.google.gson.annotations.SerializedName

class CallModal {
    @SerializedName("CustomerName") var customerName: String? = null
    @SerializedName("ScheduleDate") var scheduleDate: String? = null
    @SerializedName("Cluster") var cluster: String? = null
    @SerializedName("Status") var status: String? = null
    @SerializedName("ContactNo") var contactNo: String? = null
    @SerializedName("Category") var category: String? = null
    @SerializedName("RequestDate") var requestDate: String? = null
    @SerializedName("Address") var address: String? = null
    @SerializedName("TransactionNo") var transactionNo: String? = null
    @SerializedName("ScheduledTime") var scheduledTime: String? = null
    /**
     * Without a SerializedName, Gson matches this field and the next by their own names, so the
     * JSON keys must be exactly latitude and longitude.
     */
    var latitude: String? = null
    var longitude: String? = null
    @SerializedName("SPCode") var sPCode: String? = null
    @SerializedName("BrotherActStatus") var brotherActStatus: String? = null
    @SerializedName("NRODetails") var nRODetails: String? = null
    /**
     * Like latitude, isConveyance and vistingchargewaveoff use their property names as JSON keys,
     * not the capitalised style of the other fields.
     */
    var isConveyance: String? = null
    var vistingchargewaveoff: String? = null
    @SerializedName("Landmark") var landmark: String? = null
    @SerializedName("BBTime") var bBTime: String? = null
}
