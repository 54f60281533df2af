/*
 * Plain holder of nine strings: tockenNo, attendanceStatus and brotherId start empty, and the
 * other six start null.
 */
package `in`.welmevia.brotherapp.Modal

class MarkAttendanceDataModel {
    var attandanceDate: String? = null
    var inLocation: String? = null
    var outTime: String? = null
    var callstate: String? = null
    var tockenNo: String = ""
    var attendanceStatus: String = ""
    var brotherId: String = ""
    var spCode: String? = null
    var inTime: String? = null
}
