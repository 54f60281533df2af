/*
 * Gson response wrapper for marking attendance. Flags default to false and the message to empty
 * when keys are missing.
 */
package `in`.welmevia.brotherapp.Parser

import com.google.gson.annotations.SerializedName
import `in`.welmevia.brotherapp.Modal.MarkAttendanceDataModel

class MarkAttendanceParser {
    @SerializedName("IsSuccess") var isSuccess = false
    @SerializedName("Status") var status = false
    @SerializedName("Message") var message: String=""
    @SerializedName("Data") var data: MarkAttendanceDataModel? = null
}
