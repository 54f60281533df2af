/*
 * A screen for resetting a password that checks its form and then sends it to the server through
 * RestClient. A tap on the submit button runs validate and calls ChangePassword only when validate
 * returns true. The back image hands the tap to the hosting MainActivity. When the server reports
 * success, the returned user details are stored in MainActivity's preferences and the Home
 * fragment is shown. The views and mainActivity are lateinit and are only set in onCreateView, so
 * onClick, validate and ChangePassword rely on it having run first.
 */
package `in`.welmevia.brotherapp.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.RestClient
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.Modal.UserModal
import `in`.welmevia.brotherapp.Parser.LoginParser
import `in`.welmevia.brotherapp.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPassword : Fragment(), View.OnClickListener {
    lateinit var v: View
    internal lateinit var mainActivity: MainActivity
    internal lateinit var back: ImageView
    internal lateinit var username_edt: EditText
    internal lateinit var password_edt: EditText
    internal lateinit var c_password_edt: EditText
    internal lateinit var mobile_edt: EditText
    internal lateinit var done_btn: Button

    /**
     * Views are matched by reference against the fields set in initViews, and taps on any other
     * view do nothing.
     */
    override fun onClick(p0: View?) {
        if (p0 == done_btn){
            if (validate()){
                ChangePassword()
            }
        }else{
            if (p0 == back){
                mainActivity.onBackPressed()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_forgot_password, container, false)
        // The cast requires the fragment to be hosted by MainActivity.
        mainActivity = activity as MainActivity
        initViews()
        return v
    }

    private fun initViews() {
        back = v.findViewById(R.id.back)
        username_edt = v.findViewById(R.id.username_edt)
        password_edt = v.findViewById(R.id.pass_edt)
        c_password_edt = v.findViewById(R.id.c_pass_edt)
        mobile_edt = v.findViewById(R.id.mobile_edt)
        // The submit button uses the layout id register_btn.
        done_btn = v.findViewById(R.id.register_btn)
        done_btn.setOnClickListener(this)
        back.setOnClickListener(this)
    }

    /**
     * The checks run in a fixed order and stop at the first failure, which shows a single
     * snackbar. They require a non-empty username, a mobile of exactly 10 characters (9 fails, and
     * the content is not checked), non-empty password and confirmation, and then equal passwords.
     * Both empty-password cases show the same text.
     */
    fun validate(): Boolean {
        var inp = false
        if (username_edt.text.isNotEmpty()){
            if (mobile_edt.text.length==10){
                if (password_edt.text.isNotEmpty()){
                    if (c_password_edt.text.isNotEmpty()){
                        if (password_edt.text.toString() == c_password_edt.text.toString()) {
                            inp = true
                        } else {
                            mainActivity.showSnackbar("Password does not match", 1)
                        }
                    } else {
                        mainActivity.showSnackbar("Please enter password",1)
                    }
                } else {
                    mainActivity.showSnackbar("Please enter password",1)
                }
            } else {
                mainActivity.showSnackbar("Please enter valid mobile number",1)
            }
        }else {
            mainActivity.showSnackbar("Please enter username",1)
        }
        return inp
    }

    fun ChangePassword(){
        mainActivity.progress.show()
        // The new password is passed for both password arguments, so the confirmation field never
        // reaches the server. The "3" and AppUtil.TOKEN are passed unchanged.
        val call: Call<LoginParser> = RestClient.client.forgotpass(username_edt.text.toString(),password_edt.text.toString(),
                password_edt.text.toString(),mobile_edt.text.toString(),"3", AppUtil.TOKEN)
        call.request()
        call.enqueue(object : Callback<LoginParser> {
            override fun onResponse(call: Call<LoginParser>, response: Response<LoginParser>) {
                mainActivity.progress.dismiss()
                // Only HTTP 200 is acted on; for any other code the progress dialog is dismissed
                // and nothing is shown.
                if (response.code()==200){
                    val jsonResponse: LoginParser? = response.body()
                    val status: Boolean? = jsonResponse?.status
                    // On a true status, the id, name, contact number and token are saved under
                    // their AppUtil keys, and then Home replaces this screen.
                    if (status!!){
                        val userModal: UserModal? = jsonResponse?.data
                        mainActivity.pref.setDefaults(AppUtil.BROTHER_ID,userModal?.brotherId!!,mainActivity)
                        mainActivity.pref.setDefaults(AppUtil.BROTHER_NAME,userModal.brotherName!!,mainActivity)
                        mainActivity.pref.setDefaults(AppUtil.BROTHER_NO,userModal.contactNo!!,mainActivity)
                        mainActivity.pref.setDefaults(AppUtil.BROTHER_TOKEN,userModal.tockenNo!!,mainActivity)
                        mainActivity.setFragment(Home())
                    }
                    // The server's message is shown whether the status is true or false.
                    mainActivity.showSnackbar(jsonResponse?.message.toString(),0)
                }
            }

            // A network failure hides the progress dialog and says that something went wrong.
            override fun onFailure(call: Call<LoginParser>, t: Throwable) {
                mainActivity.progress.dismiss()
                mainActivity.showSnackbar("Something went wrong.", 0)
            }

        })
    }
}
