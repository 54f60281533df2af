package `in`.welmevia.brotherapp.Parser

import `in`.welmevia.brotherapp.Modal.LeaveDataModel

/**
 * Flags default to false and Message to empty, so a missing value reads as false, not null.
 */
class MarkLeaveParser {
    var IsSuccess = false
    var Status = false
    var Message: String=""
    var Data: LeaveDataModel? = null
}
