package `in`.welmevia.brotherapp.Parser

import `in`.welmevia.brotherapp.Modal.CallModal

import java.util.ArrayList

/**
 * Response wrapper whose fields all default to null, so callers must handle any field the reply
 * leaves out.
 */
class CallParser {
    var IsSuccess: Boolean? = null
    var Status: Boolean? = null
    var Message: String? = null
    var Data: ArrayList<CallModal>? = null
}
