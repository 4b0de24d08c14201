/*
 * Backs a RecyclerView list of LogRecord rows that the user can tick for selection. Rows are
 * appended one at a time through addItem. Checked state lives on each LogRecord, so selectAll,
 * deselectAll and getSelectedIds all work on the items list while the view holder only mirrors it.
 * A selectAll flag carries a select-all choice over to records added later. Each bind fills in the
 * name, number, Persian-calendar time and date, a circular avatar and a call or message icon, and
 * user taps on the checkbox are reported through ISelectLogViewHolderCallback.
 */
package ir.nordetor.application.view.log.selectlog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primecalendar.persian.PersianCalendar
import com.aminography.redirectglide.GlideApp
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions

import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.LogRecord
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.view.component.redirectglide.PersonAvatarGlideUrl
import ir.nordetor.application.view.log.LogType
import ir.nordetor.application.view.log.selectlog.callback.ISelectLogViewHolderCallback

import java.util.Calendar

class SelectLogsAdapter(private val iSelectLogViewHolderCallback: ISelectLogViewHolderCallback) :
    RecyclerView.Adapter<SelectLogsAdapter.SelectLogViewHolder>() {

    /**
     * Set by selectAll and cleared by deselectAll; while it is true, addItem checks each new
     * record before it is shown.
     */
    var selectAll = false
    val items = ArrayList<LogRecord>()
    fun addItem(item: LogRecord) {
        if (selectAll)
            item.isChecked = true
        items.add(item)
        // New records always go at the end, so only the last position is announced.
        notifyItemInserted(items.size - 1)
    }

    fun selectAll() {
        selectAll = true
        items.forEach {
            it.isChecked = true
        }
        notifyDataSetChanged()
    }

    fun deselectAll() {
        selectAll = false
        items.forEach {
            it.isChecked = false
        }
        notifyDataSetChanged()
    }

    /**
     * indexOf matches by equals and is looked up again for every log, so each removal index
     * reflects the removals before it. Logs not in the list are skipped, and a record present
     * twice loses only its first copy.
     */
    fun removeLogs(logs: List<LogRecord>) {
        logs.forEach {
            val index = items.indexOf(it)
            if (index != -1) {
                items.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    /**
     * Returns the checked records themselves, in list order, not ids; the list is empty when
     * nothing is checked.
     */
    fun getSelectedIds(): List<LogRecord> {
        val list = ArrayList<LogRecord>()
        for (logRecord in items) {
            if (logRecord.isChecked)
                list.add(logRecord)
        }
        return list
    }

    inner class SelectLogViewHolder(itemView: View, private val callback: ISelectLogViewHolderCallback?) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Zero-pads single digits for the clock text: 7 gives "07", and 12 stays "12".
         */
        private fun Int.normalize(): String {
            if(this<=9) return "0" + this.toString()
            else return this.toString()
        }
        fun bindDataToView(record: LogRecord) {
            itemView.apply {
                // The isPressed check keeps the callback to user touches, so setting isChecked on
                // the next line while rebinding a recycled row reports nothing. The new state goes
                // only to the callback and is not written into the record here.
                findViewById<AppCompatCheckBox>(R.id.checkbox).setOnCheckedChangeListener { compoundButton, b ->
                    if(compoundButton.isPressed)
                        callback?.onCheckChanged(record, b)
                }
                findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = record.isChecked
                // Forward any touch on the row to the center of the checkbox
                setOnTouchListener { _, motionEvent ->
                    motionEvent.setLocation(
                        findViewById<AppCompatCheckBox>(R.id.checkbox).width / 2f,
                        findViewById<AppCompatCheckBox>(R.id.checkbox).height / 2f
                    );
                    // The relocated event is handled by the checkbox as its own touch. Returning
                    // true consumes it, so the row itself never sees the tap.
                    findViewById<AppCompatCheckBox>(R.id.checkbox).onTouchEvent(motionEvent);
                    findViewById<AppCompatCheckBox>(R.id.checkbox).invalidate();
                    true
                }
                // Joins name and family with a space and collapses double spaces: "Ali " and
                // "Rezaei" give "Ali Rezaei".
                findViewById<AppCompatTextView>(R.id.nameTextView).text = (record.personEntity.name+" "+record.personEntity.family).replace("  ", " ")
                findViewById<AppCompatTextView>(R.id.phoneTextView).text = record.number

                // The log timestamp is read back in the Persian calendar, which supplies the hour,
                // minute and short date below.
                val calendar= PersianCalendar().apply {
                    timeInMillis = record.date
                }

                // A time of 9 hours 5 minutes shows as "09:05".
                findViewById<AppCompatTextView>(R.id.timeTextView).text = calendar.get(Calendar.HOUR_OF_DAY).normalize()+":"+calendar.get(Calendar.MINUTE).normalize()
                findViewById<AppCompatTextView>(R.id.dateTextView).text = calendar.shortDateString
                // The avatar request is rebuilt on every bind, with a JSON content type and the
                // stored access token as headers. A circle placeholder shows until the image
                // loads, and the result is cropped to a circle.
                GlideApp.with(itemView.context)
                    .load(
                        PersonAvatarGlideUrl(
                            "https://api.app.example/v1/Persons/${record.personEntity.personCode}/Pic",
                            Headers {
                                mutableMapOf(
                                    "Content-Type" to "application/json",
                                    "Authorization" to PreferenceManager.getInstance(context).accessToken
                                )
                            }
                        )
                    )
                    .apply(RequestOptions.placeholderOf(R.drawable.default_placeholder_circle))
                    .apply(RequestOptions.circleCropTransform())
                    .into(findViewById<AppCompatImageView>(R.id.avatarImageView))

                when(record.logType){
                    LogType.OUTGOING_CALL->{
                        findViewById<AppCompatImageView>(R.id.logTypeImageView).setImageResource(R.drawable.ic_outgoing_call_24dp)
                    }
                    LogType.INCOMING_CALL->{
                        findViewById<AppCompatImageView>(R.id.logTypeImageView).setImageResource(R.drawable.ic_incoming_call_24dp)
                    }
                    LogType.OUTGOING_MESSAGE->{
                        findViewById<AppCompatImageView>(R.id.logTypeImageView).setImageResource(R.drawable.ic_outgoing_message_24dp)
                    }
                    LogType.INCOMING_MESSAGE->{
                        findViewById<AppCompatImageView>(R.id.logTypeImageView).setImageResource(R.drawable.ic_incoming_message_24dp)
                    }
                    // ALL sets no icon, so a recycled row keeps the icon it showed before.
                    LogType.ALL->{
                    }
                }
                // One dp in pixels, scaled before it is cut to whole pixels. At density 2.0 this
                // gives a top margin of -32 px and a bottom margin of 16 px; at density 1.5, -24 px
                // and 12 px.
                val oneDp = dp2px(context, 1.0f)
                (findViewById<RelativeLayout>(R.id.cardView)
                    .layoutParams as FrameLayout.LayoutParams)
                    .apply {
                        // The negative top margin shifts the card up inside its frame.
                        topMargin = (oneDp * -16).toInt()
                        bottomMargin = (oneDp * 8).toInt()
                    }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectLogViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are honoured.
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_select_log, parent, false)
        return SelectLogViewHolder(view, iSelectLogViewHolderCallback)
    }

    override fun onBindViewHolder(holder: SelectLogViewHolder, position: Int) {
        // Each bind redoes all listeners, text and images for the row at this position.
        holder.bindDataToView(items[position])
    }

    /**
     * The row count follows items directly, so every change to items must be followed by one of
     * the notify calls used above.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
