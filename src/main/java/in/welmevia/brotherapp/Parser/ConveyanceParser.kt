/*
 * Gson response wrapper holding status flags, a message and one DataModel, each null when its key
 * is absent.
 */
package `in`.welmevia.brotherapp.Parser

import com.google.gson.annotations.SerializedName
import `in`.welmevia.brotherapp.Modal.DataModel

class ConveyanceParser {
    @SerializedName("IsSuccess") var isSuccess: Boolean? = null
    @SerializedName("Status") var status: Boolean? = null
    @SerializedName("Message") var message: String? = null
    @SerializedName("Data") var data: DataModel? = null
}
