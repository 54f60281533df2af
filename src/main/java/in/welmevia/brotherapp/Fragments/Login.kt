/*
 * Login screen fragment that inflates its layout, routes all three buttons through one click
 * handler, and, once both fields are non-empty, sends the credentials through the shared REST
 * client. The network call runs asynchronously. Its callback hides the activity's progress dialog,
 * hands any returned user to the activity, and shows the server's message as a snackbar.
 */
package `in`.welmevia.brotherapp.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.Pref
import `in`.welmevia.brotherapp.Helper.RestClient
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.Parser.LoginParser
import `in`.welmevia.brotherapp.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Login : Fragment(), View.OnClickListener {
    internal lateinit var view: View
    internal lateinit var mainActivity: MainActivity
    internal lateinit var username_edt: EditText
    internal lateinit var password_edt: EditText
    internal lateinit var login_btn: Button
    internal lateinit var register_btn: Button
    internal lateinit var forgot_btn: Button
    internal lateinit var pref: Pref

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_login, container, false)
        // Casting assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = activity as MainActivity
        initViews()
        return view
    }

    /**
     * Must run after the layout is inflated, since every lookup goes through view.
     */
    private fun initViews() {
        pref = Pref()
        username_edt = view.findViewById(R.id.username_edt)
        password_edt = view.findViewById(R.id.pass_edt)
        login_btn = view.findViewById(R.id.login_btn)
        forgot_btn = view.findViewById(R.id.forgot_btn)
        register_btn = view.findViewById(R.id.register_btn)

        login_btn.setOnClickListener(this)
        register_btn.setOnClickListener(this)
        forgot_btn.setOnClickListener(this)
    }


    /**
     * Compares against the stored button references, so clicks from any other view do nothing.
     */
    override fun onClick(view: View?) {
        if (view == login_btn) {
            if (validate()) {
                LoginUser()
            }
        } else if (view == register_btn) {
            mainActivity.addFragment(Register(), null)
        } else if (view == forgot_btn) {
            mainActivity.addFragment(ForgotPassword(), null)
        }
    }

    fun LoginUser() {
        mainActivity.progress.show()
        val client = RestClient.client

        // Sends the fixed "1", the app token and the stored Firebase token along with the typed
        // username and password, which are read as-is without trimming.
        val call: Call<LoginParser> = client.login(username_edt.text.toString(), password_edt.text.toString(), "1", AppUtil.TOKEN, pref.getDefaults(AppUtil.FIREBASE_TOKEN, mainActivity))
        call.request()
        call.enqueue(object : Callback<LoginParser> {
            override fun onResponse(call: Call<LoginParser>, response: Response<LoginParser>) {
                mainActivity.progress.dismiss()
                 // Any non-200 code only dismisses the dialog and shows nothing; on 200 the body
                 // and status are force-unwrapped, so a null body or status throws.
                 if (response.code() == 200) {
                    var parser = response.body()!!
                    if (parser.status!!) {
                        val user = parser.data
                        if (user != null) {
                            mainActivity.initCheckingProcess(user)

                        }

                    }
                     // Runs whether status was true or false, so the server message is shown on
                     // success as well as on rejection.
                     mainActivity.showSnackbar(parser.message.toString(), Toast.LENGTH_SHORT)
                }
            }

            override fun onFailure(call: Call<LoginParser>, t: Throwable) {
                mainActivity.progress.dismiss()
                mainActivity.showSnackbar("Something went wrong.", 0)
            }
        })
    }
     /**
      * Returns true only when both fields are non-empty, and whitespace counts as text. Username
      * is checked first, so with both fields empty only the username message appears.
      */
     fun validate(): Boolean {
         if (username_edt.text.length > 0) {
             if (password_edt.text.length > 0) {
                 return true
             } else {
                 mainActivity.showSnackbar("Please enter password", Toast.LENGTH_LONG)
             }
         } else {
             mainActivity.showSnackbar("Please enter username", Toast.LENGTH_LONG)
         }
         return false
     }
}
