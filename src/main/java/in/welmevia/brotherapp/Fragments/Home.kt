/*
 * Fragment with a form for one transaction: a transaction number, a duration in hours or days, and
 * an amount of money. It either posts a new record or updates an existing one through
 * RestClientSheets. onCreate reads the "tid" and "num" arguments. onCreateView then inflates the
 * layout and calls initViews, which looks up every widget from the inflated view and attaches the
 * listeners, so it must run after the view field is set. On submit, validate gates the request,
 * and the final switch picks between UpdateData and postData; both show mainActivity.progress and
 * dismiss it in every callback.
 */
package `in`.welmevia.brotherapp.Fragments

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView

import com.google.gson.JsonElement

import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.RestClientSheets
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.Modal.updateJson
import `in`.welmevia.brotherapp.R

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Home : Fragment() {
    internal lateinit var view: View
    internal lateinit var money_til: TextInputLayout
    internal lateinit var final_swch: Switch
    internal lateinit var othrs_swch: Switch
    internal lateinit var time_til: TextInputLayout
    internal lateinit var days_til: TextInputLayout
    internal lateinit var t_no_til: TextInputLayout
    internal lateinit var radioGroup: RadioGroup
    internal lateinit var day_rb: RadioButton
    internal lateinit var hr_rb: RadioButton
    internal lateinit var days_edt: EditText
    internal lateinit var time_edt: EditText
    internal lateinit var t_no_edt: EditText
    internal lateinit var money_edt: EditText
    internal lateinit var mainActivity: MainActivity
    internal lateinit var menu_img: ImageView
    internal lateinit var post_btn: Button
    internal lateinit var logout_txt: TextView
    /**
     * Comes from the "tid" argument and is copied into the transaction field by initViews.
     */
    var tid : String= ""
    /**
     * A value of 2 makes the form open with the final switch on, so the fields show the "Actual"
     * hints.
     */
    var num : Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read here, before onCreateView, so tid is already set when initViews
        // copies it into the field.
        if (arguments != null) {
            tid = arguments!!.getString("tid")
            num = arguments!!.getInt("num")

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_home, container, false)
        // The cast throws a ClassCastException if the fragment is hosted by any other activity
        // type.
        mainActivity = activity as MainActivity
        initViews()
        getdatetime()
        return view
    }


    private fun initViews() {
        money_til = view.findViewById(R.id.money_til)
        final_swch = view.findViewById(R.id.final_swch)
        othrs_swch = view.findViewById(R.id.othrs_swch)
        time_til = view.findViewById(R.id.time_til)
        days_til = view.findViewById(R.id.days_til)
        t_no_til = view.findViewById(R.id.t_no_til)
        radioGroup = view.findViewById(R.id.radioGroup)
        day_rb = view.findViewById(R.id.day_rb)
        hr_rb = view.findViewById(R.id.hr_rb)
        days_edt = view.findViewById(R.id.days_edt)
        t_no_edt = view.findViewById(R.id.t_no_edt)
        t_no_edt.setText(tid)
        time_edt = view.findViewById(R.id.time_edt)
        money_edt = view.findViewById(R.id.money_edt)
        logout_txt = view.findViewById(R.id.logout_txt)
        post_btn = view.findViewById(R.id.post_btn)

        // The final switch decides the request. When it is on, the data goes to updateOrder for an
        // existing record; when it is off, sendOrder creates a new one. Nothing is sent if
        // validate returns false.
        post_btn.setOnClickListener {
            mainActivity.hideSoftKeyboard()
            if (validate()){
                if (final_swch.isChecked){
                    UpdateData()
                }else{
                    postData()
                }

            }
        }
        // Logging out clears the stored preferences and replaces this screen with Login.
        logout_txt.setOnClickListener {
            mainActivity.pref.clearDefaults(mainActivity)
            mainActivity.setFragment(Login())
        }
        addTextWatchers()

        // One listener handles both states: when the day button is unchecked, the hours field is
        // shown and the days field is hidden.
        day_rb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                days_til.visibility = View.VISIBLE
                time_til.visibility = View.GONE
            } else {
                time_til.visibility = View.VISIBLE
                days_til.visibility = View.GONE
            }
        }
        othrs_swch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                // The error is cleared because numbers from other sources skip the format check in
                // isValid_tno.
                t_no_til.hint = "Other Transaction Number"
                t_no_til.error = null
            }else{
                t_no_til.hint = "Welmevia Transaction Number"
            }
        }
        final_swch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                time_til.hint = "Actual Time (in Hours)"
                days_til.hint = "Actual Days"
                money_til.hint = "Actual Money (in Rupees)"
            }else{
                time_til.hint = "Estimated Time (in Hours)"
                days_til.hint = "Estimated Days"
                money_til.hint = "Estimated Money (in Rupees)"
            }
        }
        // This is set after the listeners are attached, so any change here runs the visibility
        // listener.
        day_rb.isChecked = true
        // This is also set after the final switch's listener is attached, so the hints change to
        // the "Actual" wording.
        if (num == 2) {
            final_swch.isChecked = true
        }
        view.findViewById<ImageView>(R.id.back).setOnClickListener{
            mainActivity.onBackPressed()
        }

    }

    /**
     * The checks run in a fixed order and stop at the first gap, which is reported in a snackbar.
     * For example, if the number and time are filled but money is empty, the result is "Please
     * enter estimated money" and false. Filling either time or days is enough.
     */
    private fun validate(): Boolean {
        var isValid: Boolean = false
        if (t_no_edt.text.length > 0) {
            if (time_edt.text.length > 0 || days_edt.text.length > 0) {
                if (money_edt.text.length > 0) {
                    // Own numbers also pass through the format check, which sets or clears the
                    // field's error as a side effect.
                    isValid = if (othrs_swch.isChecked) true else isValid_tno()
                } else mainActivity.showSnackbar("Please enter estimated money", 0)
            } else mainActivity.showSnackbar("Please enter estimated time", 0)
        } else mainActivity.showSnackbar("Please enter transaction number", 0)

        return isValid
    }

    // Own transaction numbers are 4 letters followed by 7 digits; other numbers are not checked
    private fun isValid_tno(): Boolean {
        var isValid: Boolean = true
        if (!othrs_swch.isChecked) {
            // Worked example: "ABCD1234567" has 11 characters and splits into "ABCD" and
            // "1234567", so it is valid. "ABC12345678" fails because its first four characters
            // include the digit 1.
            if (t_no_edt.text.length == 11) {
                var letters = t_no_edt.text.substring(0, 4)

                var digits = t_no_edt.text.substring(4, 11)
                Log.d("test", digits)
                if (!isAlphabet(letters) || !isNumber(digits)) {
                    isValid = false

                }

            } else {
                isValid = false
            }

            // Own numbers always end with the error set or cleared here, so the field reflects the
            // latest check.
            if (!isValid) {
                t_no_til.error = "Please enter valid transaction number"
            } else {
                t_no_til.error = null
            }

        }
        return isValid

    }

    fun isAlphabet(name: String): Boolean {
        // isLetter accepts any Unicode letter, not only A to Z, so accented or non-Latin letters
        // also pass.
        return name.toCharArray().all { Character.isLetter(it) }
    }

    /**
     * isDigit accepts any Unicode decimal digit, not only 0 to 9.
     */
    fun isNumber(name: String): Boolean {
        // Digits only: a point, a sign or an exponent would pass toDouble.
        return name.all { Character.isDigit(it) }

    }

    /**
     * Setting the fields to null fires the days and time watchers with empty text, which their
     * length checks ignore, so clearing one does not clear the other in turn.
     */
    fun clearData() {
        mainActivity.hideSoftKeyboard()
        t_no_edt.setText(null)
        time_edt.setText(null)
        days_edt.setText(null)
        money_edt.setText(null)
    }

    // Days and hours are mutually exclusive: typing in one clears the other
    fun addTextWatchers() {
        days_edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The length check keeps the two watchers from bouncing. Clearing time_edt fires
                // its own watcher with empty text, and that watcher then does nothing.
                if (s.toString().length > 0) {
                    time_edt.setText(null)
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        time_edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) {
                    days_edt.setText(null)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        t_no_edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The format is checked as soon as the eleventh character is typed, so an error
                // can show before submitting. Shorter input is only checked when the post button
                // is pressed.
                if (s.toString().length == 11) {
                    isValid_tno()
                }
            }

        })

    }

    fun postData() {
        mainActivity.progress.show()
        // Arguments in order: the stored brother id, the transaction number, money, hours, the
        // sheet id, days and the timestamp. Both hours and days are sent, and the watchers leave
        // one of them empty.
        val call = RestClientSheets.client.sendOrder(
            mainActivity.pref.getDefaults(AppUtil.BROTHER_ID, mainActivity).toString(), t_no_edt.text.toString(), money_edt.text.toString(), time_edt.text.toString(),AppUtil.SHEET_ID,days_edt.text.toString(),getdatetime())
        call.request()
        call.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                mainActivity.progress.dismiss()
                // On success the fields are cleared before leaving the screen, and the message is
                // shown on the screen returned to. An error status keeps the form as it was.
                if (response.isSuccessful) {
                    clearData()
                    mainActivity.onBackPressed()
                    mainActivity.showSnackbar("Data Posted Successfully.", 0)
                } else mainActivity.showSnackbar("Error: Data Posting Failed.", 0)
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                mainActivity.progress.dismiss()

                mainActivity.showSnackbar("Error: Data Posting Failed.", 0)
            }

        })
    }

    fun UpdateData() {
        mainActivity.progress.show()
        // Unlike sendOrder, this sends no brother id or timestamp. Instead it passes the fixed
        // action "update", and records are matched by transaction number.
        val call = RestClientSheets.client.updateOrder(t_no_edt.text.toString(),money_edt.text.toString(),time_edt.text.toString(),AppUtil.SHEET_ID,days_edt.text.toString(),"update")
        call.request()
        call.enqueue(object :Callback<updateJson>{
            override fun onFailure(call: Call<updateJson>, t: Throwable) {
                mainActivity.progress.dismiss()
                mainActivity.showSnackbar("Error: Data Posting Failed.", 0)
            }

            override fun onResponse(call: Call<updateJson>, response: Response<updateJson>) {
                mainActivity.progress.dismiss()
                // A missing body, a null flag or any flag other than 1 falls through to "Data not
                // existed". On success the form is cleared but stays open, unlike postData, which
                // leaves the screen.
                val flag = response.body()?.flag
                if (flag != null && flag == 1){
                    mainActivity.showSnackbar("Data Posted Successfully.", 0)
                    clearData()
                }else{
                    mainActivity.showSnackbar("Data not existed", 0)
                }
            }
        })
    }

    /**
     * Formats the current device time with the default time zone and locale. postData calls this
     * while building the request, so the timestamp sent is the time of posting, not the time the
     * screen opened.
     */
    fun getdatetime() :String{
        // The month is not zero-padded, and the hours use the 24-hour clock.
        val sdf = SimpleDateFormat("dd/M/yyyy HH:mm:ss")
        val currentDateandTime = sdf.format(Date())
        Log.e("date",currentDateandTime)
        return currentDateandTime
    }


}
