/*
 * Mutable holder with empty or zero defaults, filled field by field by its users.
 */
package `in`.welmevia.brotherapp.Modal

/**
 * One picked leave day: date is the day of the month, type the spinner position.
 */
class LeaveModel {
    var date: String = ""
    var fullDate: String = ""
    var type: Int = 0
    var typetext: String = ""
}
