/*
 * Plain holder of four string values, each starting empty rather than null.
 */
package `in`.welmevia.brotherapp.Modal

class DataModel {
    var brotherId: String = ""
    var totalDistance = ""
    var tockenNo: String = ""
    var transactionID = ""
}
