/*
 * Lists chosen leave days, each row reading "fullDate (typetext)" with a remove icon.
 * onBindViewHolder sets the plain text, then switchcolor rebuilds it as a spannable: the whole
 * line bold and the bracketed type coloured by the leave type code. Tapping a row's image deletes
 * that entry from the adapter's own list and redraws all rows. The span fields and the builder sb
 * are shared across rows and overwritten on every bind.
 */
package `in`.welmevia.brotherapp.Adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import `in`.welmevia.brotherapp.Modal.LeaveModel
import `in`.welmevia.brotherapp.R

import java.util.ArrayList

internal class LeaveAdapter(internal var list: ArrayList<LeaveModel>, internal var c: Context) : RecyclerView.Adapter<LeaveAdapter.MyViewHolder>() {

    /**
     * These spans are created afresh inside each switchcolor call, so one span object is never
     * attached to two rows' text.
     */
    lateinit var fgcs_green: ForegroundColorSpan
    lateinit var fgcs_yellow: ForegroundColorSpan
    lateinit var fgcs_red: ForegroundColorSpan
    lateinit var bss: StyleSpan
    var sb = SpannableStringBuilder()

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): LeaveAdapter.MyViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.leave_layout, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(myViewHolder: LeaveAdapter.MyViewHolder, i: Int) {
        val leaveModel = list[i]
        // switchcolor relies on this exact layout, with the type text starting right after
        // fullDate plus a space.
        myViewHolder.leave_txt.text = leaveModel.fullDate + " (" + leaveModel.typetext + ")"
        // Removes the first element equal to this row's model from the same list object the
        // adapter was given, so the caller's list shrinks too; notifyDataSetChanged rebinds every
        // visible row.
        myViewHolder.img.setOnClickListener {
            list.remove(leaveModel)
            notifyDataSetChanged()
        }
        // fullDate.length marks where the date ends, so the colour span can start at the opening
        // bracket.
        switchcolor(leaveModel.type, myViewHolder.leave_txt, leaveModel.fullDate.length)

    }

    /**
     * Bolds the whole text and colours from index size + 1 to the end. Example: a fullDate of
     * length 10 with typetext "Half" gives 17 characters; index 10 is the space, so bold covers
     * 0–17 and colour covers 11–17, the "(Half)" part.
     */
    fun switchcolor(i: Int, tv: TextView, size: Int) {
        fgcs_green = ForegroundColorSpan(c.resources.getColor(R.color.colorGreen))
        fgcs_yellow = ForegroundColorSpan(c.resources.getColor(R.color.colorYellow))
        fgcs_red = ForegroundColorSpan(c.resources.getColor(R.color.colorRed))
        bss = StyleSpan(Typeface.BOLD)
        when (i) {
            0 -> {
                sb = SpannableStringBuilder(tv.text.toString())
                sb.setSpan(bss, 0, tv.text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                sb.setSpan(fgcs_green, size + 1, tv.text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                tv.text = sb
            }

            1 -> {
                sb = SpannableStringBuilder(tv.text.toString())
                sb.setSpan(bss, 0, tv.text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                sb.setSpan(fgcs_yellow, size + 1, tv.text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                tv.text = sb
            }

            2 -> {
                sb = SpannableStringBuilder(tv.text.toString())
                sb.setSpan(bss, 0, tv.text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                sb.setSpan(fgcs_red, size + 1, tv.text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                tv.text = sb
            }
            // Types 1 and 3 share the same yellow span.
            3 -> {
                sb = SpannableStringBuilder(tv.text.toString())
                sb.setSpan(bss, 0, tv.text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                sb.setSpan(fgcs_yellow, size + 1, tv.text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                tv.text = sb
            }

            else -> {
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The leave text sits in the view with id "text", and "img" is the remove control.
         */
        val leave_txt: TextView = itemView.findViewById(R.id.text)
        val img: ImageView = itemView.findViewById(R.id.img)

    }
}
