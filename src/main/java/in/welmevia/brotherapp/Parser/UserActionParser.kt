/*
 * Gson response wrapper for a user action. Flags default to false, the message to empty and the
 * data to null.
 */
package `in`.welmevia.brotherapp.Parser

import com.google.gson.annotations.SerializedName
import `in`.welmevia.brotherapp.Modal.UserActionModel

class UserActionParser {
    @SerializedName("IsSuccess") var isSuccess = false
    @SerializedName("Status") var status = false
    @SerializedName("Message") var message: String=""
    @SerializedName("Data") var data: UserActionModel? = null
}
