/*
 * Base for activities that show one screen at a time in R.id.container; signOut returns to Login
 * through setFragment.
 */
package `in`.welmevia.brotherapp

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity

import `in`.welmevia.brotherapp.Fragments.Login
import `in`.welmevia.brotherapp.Helper.Pref

/**
 * Holds the stored preferences and swaps the screen shown in the container.
 */
open class BaseActivity : AppCompatActivity() {
    lateinit var pref: Pref

    /**
     * Shows fr as the only screen: the back stack is emptied first.
     */
    fun setFragment(fr: Fragment) {
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The replace is not added to the back stack, so nothing returns to the previous screen;
        // commit only schedules the change, which appears once the main looper runs it.
        supportFragmentManager.beginTransaction().replace(R.id.container, fr).commit()
    }

    fun signOut() {
        setFragment(Login())
    }
}
