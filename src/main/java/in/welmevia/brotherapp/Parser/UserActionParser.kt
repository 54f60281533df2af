package `in`.welmevia.brotherapp.Parser

import `in`.welmevia.brotherapp.Modal.UserActionModel

/**
 * Flags default to false and Message to empty, so a missing value reads as false, not null.
 */
class UserActionParser {
    var IsSuccess = false
    var Status = false
    var Message: String=""
    var Data: UserActionModel? = null
}
