/*
 * One-time-password screen fragment that only inflates its layout into v and keeps it. onCreate
 * reads arguments without using them, and initViews has no body, so no views are looked up or
 * wired.
 */
package `in`.welmevia.brotherapp.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import `in`.welmevia.brotherapp.R

class Otp : Fragment() {
    lateinit var v: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_otp, container, false)
        initViews()
        return v
    }

    private fun initViews() {

    }

}
