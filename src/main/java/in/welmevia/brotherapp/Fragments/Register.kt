/*
 * Shows a registration form with username, password and confirmation fields, plus buttons to
 * switch to login or submit. onCreateView inflates the layout, keeps the host MainActivity and
 * points both buttons at this fragment's onClick. Submitting runs validate, then RegisterUser
 * sends the credentials asynchronously through RestClient while the activity's progress dialog is
 * showing. A 200 response whose status is true and which carries user data saves the user's id,
 * name, number and token in preferences and switches to CallsList. Server messages and errors
 * appear as activity snackbars.
 */
package `in`.welmevia.brotherapp.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.Pref
import `in`.welmevia.brotherapp.Helper.RestClient
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.Modal.UserModal
import `in`.welmevia.brotherapp.Parser.LoginParser
import `in`.welmevia.brotherapp.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Register : Fragment(), View.OnClickListener {

    internal lateinit var view: View
    internal lateinit var mainActivity: MainActivity
    val pref = Pref()
    internal lateinit var username_edt: EditText
    internal lateinit var password_edt: EditText
    internal lateinit var c_password_edt: EditText
    internal lateinit var login_btn: Button
    internal lateinit var register_btn: Button


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_register, container, false)
        // The cast throws if another activity hosts this fragment; validate and the network
        // callbacks all report through mainActivity.
        mainActivity = getActivity() as MainActivity;
        initViews();
        return view
    }

    private fun initViews() {

        // The layout ids differ from the field names: pass_edt backs the password field and
        // c_pass_edt the confirmation.
        username_edt = view.findViewById<EditText>(R.id.username_edt);
        password_edt = view.findViewById<EditText>(R.id.pass_edt);
        c_password_edt = view.findViewById<EditText>(R.id.c_pass_edt);
        login_btn= view.findViewById<Button>(R.id.login_btn);
        register_btn= view.findViewById<Button>(R.id.register_btn);
        login_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);


    }

    /**
     * Checks run in order (username, password, confirmation) and only the first failure shows a
     * snackbar. Passwords must match exactly, case included.
     */
    fun validate(): Boolean {
        var status:Boolean= false;
        // Only emptiness is checked, so a value made of spaces passes; " " has length 1.
        if (username_edt.text.length>0){
            if (password_edt.text.length>0){
                if (c_password_edt.text.length>0){
                    if (password_edt.text.toString().equals(c_password_edt.text.toString())){
                        status=true;
                    }else{
                        mainActivity.showSnackbar("Password does not match",1);
                    }
                }else{
                    // An empty confirmation shows the same message as an empty password, so the
                    // user cannot tell which field is missing.
                    mainActivity.showSnackbar("Please enter password",1);
                }
            }else{
                mainActivity.showSnackbar("Please enter password",1);
            }
        }else{
            mainActivity.showSnackbar("Please enter username",1);
        }
        return status;

    }

    override fun onClick(p0: View?) {
        // Buttons are matched by reference; a click from any other view does nothing.
        if (p0==login_btn){
            mainActivity.addFragment(Login(),null);
        }else if (p0==register_btn){
            if (validate()){
                RegisterUser()
            }
        }

    }

    fun RegisterUser() {
        // Every path of the callback dismisses this dialog: non-200 codes and failures close it
        // and show that something went wrong.
        mainActivity.progress.show();
        // If no Firebase token is stored yet, none is sent, as on login.
        val call: Call<LoginParser> = RestClient.client.login(username_edt.text.toString(),password_edt.text.toString(),"0",AppUtil.TOKEN,pref.getDefaults(AppUtil.FIREBASE_TOKEN,mainActivity));
        call.request()

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, so they can touch views and the dialog.
        call.enqueue(object: Callback<LoginParser> {
            override fun onResponse(call: Call<LoginParser>, response: Response<LoginParser>) {
                mainActivity.progress.dismiss();
                val code = response.code()
                // Only HTTP 200 reads the body; any other code, such as 404 or 500, shows the
                // generic message.
                if (code ==200 ) {
                    var parser= response.body();
                    if ( parser.status!!){
                        val data: UserModal? = parser.data
                        if (data!=null){
                            // All four values are written through the activity's Pref before
                            // CallsList replaces this screen.
                            mainActivity.pref.setDefaults(AppUtil.BROTHER_ID,data.brotherId!!,mainActivity);
                            mainActivity.pref.setDefaults(AppUtil.BROTHER_NAME,data.brotherName!!,mainActivity);
                            mainActivity.pref.setDefaults(AppUtil.BROTHER_NO,data.contactNo!!,mainActivity);
                            mainActivity.pref.setDefaults(AppUtil.BROTHER_TOKEN,data.tockenNo!!,mainActivity);
                            mainActivity.setFragment(CallsList())

                        }
                    }
                    // This runs whether status is true or false, so a rejected registration still
                    // shows the server's own message.
                    mainActivity.showSnackbar(parser.message.toString(),0)

                } else mainActivity.showSnackbar("Something went wrong.",0)
            }


            override fun onFailure(call: Call<LoginParser>, t: Throwable) {
                mainActivity.progress.dismiss();
                mainActivity.showSnackbar("Something went wrong.",0)
            }
        })
    }
}
