/*
 * Lets the user pick a conveyance mode and either start a tracked trip or post a paid one.
 * onCreate reads an optional "txid" argument, and initViews uses it to prefill the transaction
 * number and hide the cluster field. The spinner stores the chosen mode code in i, which sets the
 * visible fields and the button label. On click, the same code picks openConveyance or
 * postpublicConveyance. Each path validates the form, saves the entries to mainActivity.pref, then
 * hands off to MainActivity.
 */
package `in`.welmevia.brotherapp.Fragments

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.R

class MultiConveyance : Fragment() {
    /**
     * Parallel to spinner_val by index: "Bike" at position 0 maps to "1", and "Own Car" at
     * position 4 maps to "5".
     */
    val spinnerlist = arrayOf("Bike", "Public Transport", "Auto", "Cab", "Own Car", "Corporate Ola")
    val spinner_val = arrayOf("1", "2", "3", "4", "5", "6")
    /**
     * Mode code from spinner_val, set in onItemSelected. If it is still empty when the button is
     * clicked, the dispatch falls to the posting path.
     */
    var i: String = ""
    lateinit var back: ImageView
    lateinit var mainActivity: MainActivity
    lateinit var spn: Spinner
    lateinit var post_btn: Button
    lateinit var v: View
    lateinit var from_edt: EditText
    lateinit var to_edt: EditText
    lateinit var money_edt: EditText
    lateinit var t_no_edt: EditText
    lateinit var cluster_edt: EditText
    lateinit var remarks_edt: EditText
    lateinit var t_no_til: TextInputLayout
    lateinit var from_til: TextInputLayout
    lateinit var to_til: TextInputLayout
    lateinit var clustr_til: TextInputLayout
    lateinit var remarks_til: TextInputLayout
    lateinit var money_til: TextInputLayout
    /**
     * A non-empty txid prefills the transaction number, hides the cluster field and changes which
     * checks validate and validatepublic make.
     */
    var txid: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The !! relies on the null check just above.
            txid = arguments!!.getString("txid")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_multi_conveyance, container, false)
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = activity as MainActivity
        initViews()
        return v
    }

    private fun initViews() {
        from_til = v.findViewById(R.id.from_til)
        to_til = v.findViewById(R.id.to_til)

        // A case-insensitive compare with "" is simply an emptiness test. The spinner listener
        // later makes to_til visible again for every mode except "1" and "5".
        if (txid.equals("", true)) {
            to_til.visibility = View.GONE
        }

        money_edt = v.findViewById(R.id.money_edt)
        money_til = v.findViewById(R.id.money_til)
        // Hidden until the listener selects a mode that needs an amount.
        money_til.visibility = View.GONE

        from_edt = v.findViewById(R.id.from_edt)
        to_edt = v.findViewById(R.id.to_edt)

        cluster_edt = v.findViewById(R.id.cluster_edt)
        clustr_til = v.findViewById(R.id.clustr_til)

        // With a txid the cluster field is hidden, and the validators never check it in that case.
        if (txid.length > 0) {
            clustr_til.visibility = View.GONE
        } else {
            clustr_til.visibility = View.VISIBLE
        }

        back = v.findViewById(R.id.back)
        spn = v.findViewById(R.id.spn)
        post_btn = v.findViewById(R.id.post_btn)
        t_no_edt = v.findViewById(R.id.t_no_edt)

        if (txid.length > 0) {
            t_no_edt.setText(txid)
        }

        t_no_til = v.findViewById(R.id.t_no_til)
        remarks_edt = v.findViewById(R.id.remarks_edt)
        remarks_til = v.findViewById(R.id.remarks_til)
        // Uses the spinnerlist labels; a position in this adapter indexes spinner_val.
        val adapter = ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_dropdown_item, spinnerlist)
        spn.adapter = adapter
        spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?, v: View?, position: Int, p3: Long) {
                // For example, position 2 ("Auto") gives "3", so the else branch shows from, to
                // and money and labels the button "Post Conveyance".
                i = spinner_val.get(position)

                // Codes "1" and "5" ("Bike", "Own Car") need no locations or amount and start a
                // conveyance instead of posting one.
                when (spinner_val.get(position)) {
                    "1" -> {
                        from_til.visibility = View.GONE
                        to_til.visibility = View.GONE
                        money_til.visibility = View.GONE
                        post_btn.setText("Start Conveyance")
                    }
                    "5" -> {
                        from_til.visibility = View.GONE
                        to_til.visibility = View.GONE
                        money_til.visibility = View.GONE
                        post_btn.setText("Start Conveyance")
                    }
                    else -> {
                        from_til.visibility = View.VISIBLE
                        to_til.visibility = View.VISIBLE
                        money_til.visibility = View.VISIBLE
                        post_btn.setText("Post Conveyance")
                    }
                }
            }
        }

        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mainActivity.onBackPressed()
            }
        })
        post_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                mainActivity.hideSoftKeyboard()
                // Must match the listener's branches, so the action fits the fields on screen.
                when (i) {
                    "1" -> openConveyance()
                    "5" -> openConveyance()
                    else -> postpublicConveyance()
                }
            }
        })

    }

    fun openConveyance() {

        // The four values are written to preferences before the service start and the fragment
        // switch.
        if (validate()) {
            mainActivity.hideSoftKeyboard()
            mainActivity.pref.setDefaults(AppUtil.TRANSACTION_NO, t_no_edt.text.toString().trim(), mainActivity)
            mainActivity.pref.setDefaults(AppUtil.SPINNER_ID, i, mainActivity)
            mainActivity.pref.setDefaults(AppUtil.REMARKS, remarks_edt.text.toString().trim(), mainActivity)
            mainActivity.pref.setDefaults(AppUtil.CLUSTER_ID, cluster_edt.text.toString().trim(), mainActivity)
            // The running check avoids a second startService call when a conveyance is already
            // being tracked.
            if (!mainActivity.isServiceRunning()) {
                mainActivity.startService()
            }
            mainActivity.addFragment(Conveyence(), null)
        }
    }

    fun postpublicConveyance() {
        if (validatepublic()) {
            mainActivity.hideSoftKeyboard()
            mainActivity.pref.setDefaults(AppUtil.TRANSACTION_NO, t_no_edt.text.toString().trim(), mainActivity)
            mainActivity.pref.setDefaults(AppUtil.SPINNER_ID, i, mainActivity)
            mainActivity.pref.setDefaults(AppUtil.REMARKS, remarks_edt.text.toString().trim(), mainActivity)
            mainActivity.pref.setDefaults(AppUtil.CLUSTER_ID, cluster_edt.text.toString().trim(), mainActivity)
            // The first two arguments are passed as empty strings; money is trimmed, from and to
            // are passed as typed.
            mainActivity.postConveyance("", "", money_edt.text.toString().trim(), from_edt.text.toString(), to_edt.text.toString())

        }
    }

    /**
     * With a txid, only a non-blank transaction number is required, and it returns before the
     * cluster check. Without one, either a transaction number or remarks is needed, then a cluster
     * id. For example, no txid, empty number, remarks "late" and empty cluster shows "Please add
     * cluster id" and returns false.
     */
    fun validate(): Boolean {
        if (txid.length > 0) {
            if (t_no_edt.text.toString().trim().length > 0) {
                return true
            } else {
                mainActivity.showSnackbar("Please add transaction number", Snackbar.LENGTH_LONG)
                return false
            }

        } else {
            if (t_no_edt.text.toString().trim().length == 0 && remarks_edt.text.toString().trim().length == 0) {
                mainActivity.showSnackbar("Please add either transaction number or remarks", Snackbar.LENGTH_LONG)
                return false

            }
        }
        // Reached only when txid is empty.
        if (cluster_edt.text.toString().trim().length > 0) {
            return true
        } else {
            mainActivity.showSnackbar("Please add cluster id", Snackbar.LENGTH_LONG)
            return false
        }
    }

    /**
     * Checks fields in order and shows only the first missing one's message. With a txid it checks
     * transaction number, money, from, then to. Without one it checks transaction number or
     * remarks, then cluster, money, from and to.
     */
    fun validatepublic(): Boolean {
        if (txid.length > 0) {
            if (t_no_edt.text.toString().trim().length > 0) {

                if (money_edt.text.toString().trim().length > 0) {

                    if (from_edt.text.toString().trim().length > 0) {

                        if (to_edt.text.toString().trim().length > 0) {
                            return true
                        } else {
                            mainActivity.showSnackbar("Please enter to location", Snackbar.LENGTH_LONG)

                            return false
                        }
                    } else {
                        mainActivity.showSnackbar("Please enter from loaction", Snackbar.LENGTH_LONG)

                        return false
                    }
                } else {
                    mainActivity.showSnackbar("Please add the money you have spent", Snackbar.LENGTH_LONG)

                    return false
                }

            } else {
                mainActivity.showSnackbar("Please add transaction number", Snackbar.LENGTH_LONG)
                return false
            }

        } else {
            // Either field is enough here; both blank fails at once.
            if (t_no_edt.text.toString().trim().length == 0 && remarks_edt.text.toString().trim().length == 0) {
                mainActivity.showSnackbar("Please add either transaction number or remarks", Snackbar.LENGTH_LONG)
                return false
            }
        }
        // Reached only without a txid, since every txid branch above returns. For example, cluster
        // "C1", money "120", from "A" and empty to shows "Please enter to location".
        if (cluster_edt.text.toString().trim().length > 0) {
            if (money_edt.text.toString().trim().length > 0) {

                if (from_edt.text.toString().trim().length > 0) {

                    if (to_edt.text.toString().trim().length > 0) {
                        return true
                    } else {
                        mainActivity.showSnackbar("Please enter to location", Snackbar.LENGTH_LONG)

                        return false
                    }
                } else {
                    mainActivity.showSnackbar("Please enter from loaction", Snackbar.LENGTH_LONG)

                    return false
                }
            } else {
                mainActivity.showSnackbar("Please add the money you have spent", Snackbar.LENGTH_LONG)

                return false
            }
        } else {
            mainActivity.showSnackbar("Please add cluster id", Snackbar.LENGTH_LONG)
            return false
        }
    }
}
