/*
 * Shows a list of service calls as cards and routes the user's choices on each card.
 * onBindViewHolder copies a CallModal's fields into the row, then decides whether the
 * accept/reject button bar shows from the call's status and the brother's own action status.
 * Tapping an accepted or started call packs its fields into a Bundle and asks the hosting
 * MainActivity to open CallDetails. The accept and reject buttons hand the action back to the
 * owning CallsList through userAction.
 */
package `in`.welmevia.brotherapp.Adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import `in`.welmevia.brotherapp.Fragments.CallDetails
import `in`.welmevia.brotherapp.Fragments.CallsList
import `in`.welmevia.brotherapp.Helper.AppUtil
import `in`.welmevia.brotherapp.MainActivity
import `in`.welmevia.brotherapp.Modal.CallModal
import `in`.welmevia.brotherapp.R

import java.util.ArrayList

/**
 * The context c is cast to MainActivity when a row is tapped, so the adapter must be created with
 * that activity; callsList is the screen that receives accept/reject actions.
 */
internal class CallAdapter(internal var list: ArrayList<CallModal>, internal var c: Context, internal var callsList: CallsList) : RecyclerView.Adapter<CallAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CallAdapter.MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.call_layout, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(myViewHolder: CallAdapter.MyViewHolder, i: Int) {
        val model = list[i]
        myViewHolder.address_txt.text = model.address
        myViewHolder.time_txt.text = model.bBTime
        myViewHolder.date_txt.text = model.scheduleDate
        myViewHolder.work_txt.text = model.category
        myViewHolder.tno_txt.text = model.transactionNo
        myViewHolder.name_txt.text = model.customerName

        // Both branches set visibility because recycled holders keep the previous row's state; a
        // status of "Open" in any letter case shows the bar.
        if (model.status.equals("Open", ignoreCase = true))
            myViewHolder.ll_btn.visibility = View.VISIBLE
        else
            myViewHolder.ll_btn.visibility = View.GONE

        // A new listener is set on every bind so that it captures this row's model and not the one
        // the recycled holder showed before.
        myViewHolder.itemView.setOnClickListener {
            // Only calls the brother has already accepted or started open the details screen; taps
            // on any other row do nothing.
            if (model.brotherActStatus!!.equals("Accepted", ignoreCase = true) || model.brotherActStatus.equals("Work Started", ignoreCase = true)) {
                Log.d("latlong", model.latitude + "----" + model.longitude)
                // The Bundle carries the row's fields as strings under short keys; the customer
                // name goes in twice, under "sa_s" and "name", and "act" holds the brother's
                // action status.
                val bundle = Bundle()
                bundle.putString("tno", model.transactionNo)
                bundle.putString("status", model.status)
                bundle.putString("sa_s", model.customerName)
                bundle.putString("name", model.customerName)
                bundle.putString("work", model.category)
                bundle.putString("no", model.contactNo)
                bundle.putString("date", model.scheduleDate)
                bundle.putString("time", model.bBTime)
                bundle.putString("address", model.address)
                bundle.putString("lat", model.latitude)
                bundle.putString("lon", model.longitude)
                bundle.putString("act", model.brotherActStatus)
                (c as MainActivity).replaceFragment(CallDetails(), bundle,model)
            }
        }

        // This runs after the status check, so it overrides it: a call with status "Open" and
        // action "Accepted" ends up with the bar hidden.
        if (model.brotherActStatus.equals("Accepted", ignoreCase = true) || model.brotherActStatus.equals("Work Started", ignoreCase = true))
            myViewHolder.ll_btn.visibility = View.GONE

        myViewHolder.accept.setOnClickListener {
            // The third argument is always "0" from both buttons; only the action string differs
            // between accept and reject.
            callsList.userAction(AppUtil.action_str.accept.toString(), model.transactionNo.toString(), "0",model)
        }

        myViewHolder.reject.setOnClickListener {
            callsList.userAction(AppUtil.action_str.reject.toString(), model.transactionNo.toString(), "0",model)
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once per holder and reused on every later bind.
         */
        val accept: Button = itemView.findViewById(R.id.accept)
        val reject: Button = itemView.findViewById(R.id.reject)

        val address_txt: TextView = itemView.findViewById(R.id.address_txt)
        val time_txt: TextView = itemView.findViewById(R.id.time_txt)
        val date_txt: TextView = itemView.findViewById(R.id.date_txt)
        val name_txt: TextView = itemView.findViewById(R.id.name_txt)
        val work_txt: TextView = itemView.findViewById(R.id.work_txt)
        val tno_txt: TextView = itemView.findViewById(R.id.tno_txt)
        val ll_btn: LinearLayout = itemView.findViewById(R.id.ll_btn)

    }
}
