package `in`.welmevia.brotherapp.Modal

/**
 * Every field is a nullable String, coordinates and flags included, so callers must null-check and
 * parse before use.
 */
class CallModal {
    var CustomerName: kotlin.String? = null
    var ScheduleDate: String? = null
    var Cluster: String? = null
    var Status: String? = null
    var ContactNo: String? = null
    var Category: String? = null
    var RequestDate: String? = null
    var Address: String? = null
    var TransactionNo: String? = null
    var ScheduledTime: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var SPCode: String? = null
    var BrotherActStatus: String? = null
    var NRODetails: String? = null
    var isConveyance: String? = null
    var vistingchargewaveoff: String? = null
    var Landmark: String? = null
    var BBTime: String? = null
}
