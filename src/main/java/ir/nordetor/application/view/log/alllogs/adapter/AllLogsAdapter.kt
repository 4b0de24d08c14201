/*
 * Feeds a RecyclerView with call and message log records, kept in an in-memory list that is
 * filtered by a log type. Records enter through addItem, which drops those that don't match the
 * current filter, and leave through removeLogs or clearAll, each paired with its notify call so
 * the list and the view stay in step. Binding fills each row with name, number, Persian-calendar
 * time and date, a circular avatar requested with the stored access token, and a type icon. Taps
 * go to the constructor callback or to the OnItemClick listener set through sendData.
 */
package ir.nordetor.application.view.log.alllogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.aminography.primecalendar.persian.PersianCalendar
import com.aminography.redirectglide.GlideApp
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions

import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.LogRecord
import ir.nordetor.application.view.component.redirectglide.PersonAvatarGlideUrl
import ir.nordetor.application.view.log.LogType
import ir.nordetor.application.view.log.alllogs.callback.IAllLogViewHolderCallback

import kotlinx.android.synthetic.main.list_item_all_log.view.*

import java.util.Calendar

class AllLogsAdapter(private val iAllLogViewHolderCallback: IAllLogViewHolderCallback) :
    RecyclerView.Adapter<AllLogsAdapter.AllLogViewHolder>() {

    private var onItemClick: OnItemClick? = null

    private val items = ArrayList<LogRecord>()

    private var logType = LogType.ALL

    /**
     * Returns the backing list itself, so changing it from outside bypasses the notify calls the
     * other methods make.
     */
    fun getItems(): ArrayList<LogRecord> {
        return items
    }

    fun addItem(item: LogRecord) {
        // The filter applies only to later additions; records already in the list are not
        // refiltered. Example: with INCOMING_CALL set, an OUTGOING_MESSAGE record is silently
        // dropped.
        if (logType != LogType.ALL && item.logType != logType) return
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun clearAll() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Only items of this type are accepted by [addItem]; [LogType.ALL] accepts every item.
     */
    fun setLogType(logType: LogType) {
        this.logType = logType
    }

    /**
     * Each record is found by equality and removed on its own, so each notified index matches the
     * list as it stands after the earlier removals. Records that are not present are ignored, and
     * only the first equal entry is removed per record.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AllLogViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_all_log,
                parent,
                false
            ),
            iAllLogViewHolderCallback
        )

    override fun onBindViewHolder(holder: AllLogViewHolder, position: Int) {
        holder.bindDataToView(items[position])
    }

    override fun getItemCount() = items.size

    fun getItem(position: Int) = items[position]

    /**
     * The listener is read when a row is clicked, so it can be set after rows are bound.
     */
    fun sendData(data: OnItemClick) {
        this.onItemClick = data
    }

    inner class AllLogViewHolder(itemView: View, val callback: IAllLogViewHolderCallback?) :
        RecyclerView.ViewHolder(itemView) {

        fun bindDataToView(record: LogRecord) {
            itemView.setOnClickListener {
                // adapterPosition is -1 when the holder is no longer tied to a row. A null
                // personEntity or personCode throws here.
                if (adapterPosition != -1) onItemClick?.onItem(record.personEntity!!.personCode!!)
            }
            itemView.callImageView.setOnClickListener { callback?.onCallClicked(record) }
            itemView.messageImageView.setOnClickListener { callback?.onMessageClicked(record) }

            // Forward touches on the content area to the item view
            itemView.contentRelativeLayout.setOnTouchListener { _, event ->
                itemView.onTouchEvent(event)
                // Returning true consumes the event for the content area; the item view's own
                // handling then fires its click listener.
                true
            }

            // Double spaces, which appear when name ends with a space or family begins with one,
            // are reduced to one.
            itemView.nameTextView.text = "${record.personEntity!!.name} ${record.personEntity.family}".replace("  ", " ")
            itemView.phoneTextView.text = record.number
            val persianCalendar = PersianCalendar()
            persianCalendar.timeInMillis = record.date
            // normalize zero-pads both fields, so hour 9 and minute 5 show as 09:05.
            itemView.timeTextView.text =
                "${persianCalendar.get(Calendar.HOUR_OF_DAY).normalize()}:${persianCalendar.get(
                    Calendar.MINUTE
                ).normalize()}"
            itemView.dateTextView.text = persianCalendar.shortDateString
            var testUrl =
                "https://api.app.example/v1/Persons/${record!!.personEntity!!.personCode}/Pic"
            // On every bind, the avatar URL built from the person code is written to the
            // cantactPic preference.
            PreferenceManager.getInstance(itemView.context).cantactPic = testUrl
            GlideApp
                .with(itemView.context)
                .load(
                    PersonAvatarGlideUrl(
                        "https://api.app.example/v1/Persons/${record!!.personEntity!!.personCode}/Pic",
                        object : Headers {
                            // The headers are built for each request, so the access token is
                            // whatever is stored when the load runs.
                            override fun getHeaders(): Map<String, String?> {
                                val authMap = mutableMapOf<String, String?>()
                                authMap["Content-Type"] = "application/json"
                                authMap["Authorization"] =
                                    PreferenceManager.getInstance(itemView.context).accessToken
                                return authMap
                            }
                        })
                )
                .apply(RequestOptions.placeholderOf(R.drawable.default_placeholder_circle))
                .apply(RequestOptions.circleCropTransform())
                .into(itemView.avatarImageView)

            // For any other type the icon is not set, so the view keeps whatever image it already
            // shows.
            when (record.logType) {
                LogType.OUTGOING_CALL -> itemView.logTypeImageView.setImageResource(R.drawable.ic_outgoing_call_24dp)
                LogType.INCOMING_CALL -> itemView.logTypeImageView.setImageResource(R.drawable.ic_incoming_call_24dp)
                LogType.OUTGOING_MESSAGE -> itemView.logTypeImageView.setImageResource(R.drawable.ic_outgoing_message_24dp)
                LogType.INCOMING_MESSAGE -> itemView.logTypeImageView.setImageResource(R.drawable.ic_incoming_message_24dp)
                else -> {}
            }

            // To remove extra margin between cards
            val layoutParams = itemView.cardView.layoutParams as FrameLayout.LayoutParams
            // The cast requires the card to sit in a FrameLayout; any other parent layout throws
            // ClassCastException.
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = 0
        }

        /**
         * Values up to 9 get a leading zero, e.g. 7 becomes "07", while 12 stays "12".
         */
        private fun Int.normalize() = if (this <= 9) "0$this" else "$this"

    }


    /**
     * Receives the personCode of the tapped row.
     */
    interface OnItemClick {

        fun onItem(data: String)

    }


}
