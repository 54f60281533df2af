/*
 * Plain holder of five nullable strings, all null until assigned.
 */
package `in`.welmevia.brotherapp.Modal

class UserModal {
    var brotherId: String? = null
    var brotherName: String? = null
    var contactNo: String? = null
    var spCode: String? = null
    var tockenNo: String? = null
}
