/*
 * Holds a nullable integer flag and result text, both null until set.
 */
package `in`.welmevia.brotherapp.Modal

class updateJson {
    var flag: Int? = null
    var result: String? = null
}
