package `in`.welmevia.brotherapp.Parser

import `in`.welmevia.brotherapp.Modal.DataModel

/**
 * Response wrapper whose fields all default to null, so callers must handle any field the reply
 * leaves out.
 */
class ConveyanceParser {
    var IsSuccess: Boolean? = null
    var Status: Boolean? = null
    var Message: String? = null
    var Data: DataModel? = null
}
