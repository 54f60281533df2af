package `in`.welmevia.brotherapp.Parser

import `in`.welmevia.brotherapp.Modal.MarkAttendanceDataModel

/**
 * Flags default to false and Message to empty, so a missing value reads as false, not null.
 */
class CheckAttendanceParser {
    var IsSuccess = false
    var Status = false
    var Message: String=""
    var Data: MarkAttendanceDataModel? = null
}
