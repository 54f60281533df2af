/*
 * Plain holder of two non-null string values that start out empty.
 */
package `in`.welmevia.brotherapp.Modal

class LeaveDataModel {
    var leaveCount: String = ""
    var leaveStatus = ""
}
