package `in`.welmevia.brotherapp.Parser

import `in`.welmevia.brotherapp.Modal.UserModal

/**
 * Response wrapper whose fields all default to null, so callers must handle any field the reply
 * leaves out.
 */
class LoginParser {
    var IsSuccess: Boolean? = null
    var Status: Boolean? = null
    var Message: String? = null
    var Data: UserModal? = null
}
