/*
 * Every call looks up the default SharedPreferences from the given context, so any Pref instance
 * sees the same values.
 */
package `in`.welmevia.brotherapp.Helper

import android.content.Context
import android.preference.PreferenceManager

/**
 * The app's stored values, in the default SharedPreferences.
 */
class Pref {
    fun setDefaults(key: String, value: String?, context: Context) {
        // apply updates memory at once and disk later; putting null removes the key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
    }

    fun getDefaults(key: String, context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)
    }

    fun clearDefaults(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply()
    }
}
