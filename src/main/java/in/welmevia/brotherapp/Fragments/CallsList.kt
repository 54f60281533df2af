/*
 * Shows a pull-to-refresh list of calls fetched from the server, filtered by a call state picked
 * from a dialog. The chosen index pos is sent to RestClient.openCalls together with the stored
 * token, the stored id and a fixed 50. getData runs when the view is built, on each resume, on
 * each swipe and on each dialog choice. It empties the list, and on a response with data it swaps
 * in the returned list and a new CallAdapter. Actions from the list are forwarded to MainActivity
 * through userAction.
 */
package `in`.welmevia.brotherapp.Fragments

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import `in`.welmevia.brotherapp.Adapter.CallAdapter
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.Helper.RestClient
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.Modal.CallModal
import `in`.welmevia.brotherapp.Parser.CallParser
import `in`.welmevia.brotherapp.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallsList : Fragment() {

    /**
     * Inflated root view, set in onCreateView before initViews reads views from it.
     */
    private lateinit var v: View
    private lateinit var mainActivity: MainActivity
    private lateinit var rv: RecyclerView
    private lateinit var adapter: CallAdapter
    private lateinit var ll_top: LinearLayout
    /**
     * Index into drop_values of the chosen state, sent as text; 0 means Open Calls.
     */
    var pos: Int = 0
    private lateinit var txt_title: TextView

    private lateinit var ic_dehaze: ImageView

    var pullToRefresh: SwipeRefreshLayout? = null
    /**
     * Backing list for the adapter; a response replaces this reference rather than refilling it.
     */
    internal var list: java.util.ArrayList<CallModal> = java.util.ArrayList()

    /**
     * Position in this array becomes pos, so reordering the labels changes the value sent for each
     * one.
     */
    val drop_values: Array<String> = arrayOf("Open Calls", "WIP Calls", "Closed Calls")
    val drop_ids: IntArray

    init {
        drop_ids = intArrayOf(0, 1, 2)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {

        v = inflater.inflate(R.layout.fragment_calls_list, container, false)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = activity as MainActivity
        initViews()
        return v
    }

    fun showDialog() {

        val builder = AlertDialog.Builder(mainActivity)
        builder.setTitle("Select")

        // i is the tapped row, e.g. tapping WIP Calls gives 1, which becomes pos before the
        // reload.
        builder.setItems(drop_values, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {

                txt_title.text = drop_values[i]
                pos = i
                di.dismiss()
                getData()
            }
        })

        builder.show()
    }

    private fun initViews() {
        mainActivity.updateName()
        pullToRefresh = v.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        ic_dehaze = v.findViewById(R.id.ic_dehaze)
        txt_title = v.findViewById(R.id.txt_title)
        adapter = CallAdapter(list, mainActivity, this)
        rv = v.findViewById<RecyclerView>(R.id.rv)
        ll_top = v.findViewById(R.id.ll_top)

        rv.layoutManager = LinearLayoutManager(mainActivity)
        rv.adapter = adapter

        // onResume calls getData again each time the fragment resumes.
        getData()

        ll_top.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showDialog()
            }
        })


        ic_dehaze.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mainActivity.openDrawer()
            }
        })

        // A swipe reloads with the current pos.
        pullToRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    fun getData(){
        // The current adapter may hold this same list, so it is emptied, and the adapter told,
        // until a response replaces it.
        list.clear()
        adapter.notifyDataSetChanged()

        pullToRefresh!!.isRefreshing = true
        // Arguments are the stored token, the stored id, pos as text and a fixed 50.
        val call: Call<CallParser> = RestClient.client.openCalls(mainActivity.pref.getDefaults(
            AppUtil.BROTHER_TOKEN,
            mainActivity
        ).toString(), mainActivity.pref.getDefaults(AppUtil.BROTHER_ID, mainActivity).toString(),pos.toString(),"50")

        call.request()
        // Retrofit runs the request off the main thread and delivers these callbacks on the
        // Android main thread.
        call.enqueue(object : Callback<CallParser> {
            override fun onFailure(call: Call<CallParser>?, t: Throwable?) {
                // Also dismisses MainActivity's progress dialog and shows an error snackbar with
                // code 0.
                mainActivity.progress.dismiss()
                pullToRefresh!!.isRefreshing = false
                mainActivity.showSnackbar("Something went wrong.", 0)
            }

            override fun onResponse(call: Call<CallParser>?, response: Response<CallParser>?) {
                val parser = response!!.body()

                pullToRefresh!!.isRefreshing = false;
                // an error response has no body
                if (parser != null && parser.data != null) {
                    // The parsed list replaces the field, so the previously cleared list object is
                    // dropped.
                    list = parser.data!!

                    // A fresh adapter is built on the new list and attached to the RecyclerView,
                    // replacing the old one.
                    adapter = CallAdapter(list,mainActivity,this@CallsList)
                    adapter.notifyDataSetChanged()
                    rv.adapter = adapter
                }
            }


        })
    }

    /**
     * Passes all four arguments unchanged to MainActivity.userAction.
     */
    fun userAction(callstate: String, txno: String, cost: String, modal: CallModal) {
        mainActivity.userAction(callstate,txno,cost,modal)
    }

}
