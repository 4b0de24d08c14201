/*
 * Binds a list of LogRecord entries into call and message log rows of a RecyclerView. Each bind
 * fills in the name, the number, and the Persian-calendar time and date. It then loads the
 * contact's avatar through Glide with an authorization header and picks an icon by log type. Taps
 * on the row, call icon and message icon go to listeners that sendData installs; until it is
 * called those taps do nothing. The list is held by reference, so its current size and contents
 * decide what getItemCount and onBindViewHolder see.
 */
package ir.nordetor.application.view.log.alllogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aminography.primecalendar.persian.PersianCalendar
import com.aminography.redirectglide.GlideApp
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions

import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.LogRecord
import ir.nordetor.application.tools.PhoneUtils
import ir.nordetor.application.view.component.redirectglide.PersonAvatarGlideUrl
import ir.nordetor.application.view.log.LogType
import ir.nordetor.application.view.log.alllogs.adapter.AllLogsAdapter

import java.util.Calendar

class MyFilterAdapter(
    private  val data: MutableList<LogRecord>, private val context: Context
) : RecyclerView.Adapter<MyFilterAdapter.MyFilterViewHolder>() {

    /**
     * Set only through sendData, and the null-safe calls below mean row taps are ignored while it
     * is null.
     */
    private var onItemClick: AllLogsAdapter.OnItemClick? = null
    private var callback:CallMessageEvent? =null

    /**
     * Looks up each child view once per inflated row, so binding can reuse them without repeated
     * findViewById calls.
     */
    class MyFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val phoneTextView: TextView = itemView.findViewById(R.id.phoneTextView)
        val timeTextView: TextView = itemView.findViewById(R.id.timeTextView)
        val dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
        val avatarImageView: ImageView = itemView.findViewById(R.id.avatarImageView)
        val logTypeImageView: ImageView = itemView.findViewById(R.id.logTypeImageView)
        val messageImageView: ImageView = itemView.findViewById(R.id.messageImageView)
        val callImageView: ImageView = itemView.findViewById(R.id.callImageView)
    }


    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyFilterViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_all_log, parent, false)
        return MyFilterViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyFilterViewHolder, position: Int) {
        val logRecord = data[position]
        // Listeners are reassigned on every bind, so a recycled holder reports the record at its
        // current position rather than the one it first showed.
        holder.itemView.setOnClickListener {
            onItemClick?.onItem(logRecord.personEntity.personCode)
        }
        holder.callImageView.setOnClickListener {
            callback?.onItemCallClick(logRecord)
        }
        holder.messageImageView.setOnClickListener {
            callback?.onItemMessageClick(logRecord)
        }
        // Collapsing a double space covers a name that ends with a space or a family that starts
        // with one, e.g. "Ali " and "Reza" give "Ali Reza".
        holder.nameTextView.text = (logRecord.personEntity.name + " " + logRecord.personEntity.family).replace("  ", " ")
        holder.phoneTextView.text = logRecord.number
        // The calendar is set from the record's epoch milliseconds, then read for the hour (0–23),
        // the minute and its short date string.
        val time = PersianCalendar()
        time.timeInMillis = logRecord.date
        holder.timeTextView.text = PhoneUtils.normalize(time[Calendar.HOUR_OF_DAY].toString()) + ":" + PhoneUtils.normalize(time[Calendar.MINUTE].toString())
        holder.dateTextView.text = time.shortDateString

        // Each bind overwrites the stored contact picture URL with this row's person, so the value
        // left is that of the last row bound.
        PreferenceManager.getInstance(context)
            .cantactPic = "https://api.app.example/v1/Persons/" + logRecord.personEntity.personCode + "/Pic"
        // The avatar request sends the stored access token in an Authorization header, shows the
        // circular placeholder until the image arrives, and circle-crops the result.
        GlideApp.with(context)
            .load(
                PersonAvatarGlideUrl("https://api.app.example/v1/Persons/" + logRecord.personEntity.personCode + "/Pic",
                    Headers { mutableMapOf(
                        "Content-Type" to "application/json",
                        "Authorization" to PreferenceManager.getInstance(context).accessToken
                    ) }
                )
            )
            .apply(RequestOptions.placeholderOf(R.drawable.default_placeholder_circle))
            .apply(RequestOptions.circleCropTransform())
            .into(holder.avatarImageView)
        // ALL has no icon of its own, so logTypeImageView is left as it is.
        when (logRecord.logType) {
            LogType.OUTGOING_CALL -> {
                holder.logTypeImageView.setImageResource(R.drawable.ic_outgoing_call_24dp)
            }
            LogType.INCOMING_CALL -> {
                holder.logTypeImageView.setImageResource(R.drawable.ic_incoming_call_24dp)
            }
            LogType.OUTGOING_MESSAGE -> {
                holder.logTypeImageView.setImageResource(R.drawable.ic_outgoing_message_24dp)
            }
            LogType.INCOMING_MESSAGE -> {
                holder.logTypeImageView.setImageResource(R.drawable.ic_incoming_message_24dp)
            }
            LogType.ALL -> {
            }
        }
    }

    /**
     * Must be called after construction for any tap to be delivered, and calling it again replaces
     * both listeners.
     */
    fun sendData(onItemClick: AllLogsAdapter.OnItemClick, onClick: CallMessageEvent) {
        this.onItemClick = onItemClick
        callback=onClick

    }

    /**
     * Implemented by the host to act on a record's call or message icon.
     */
    interface CallMessageEvent{
        fun onItemCallClick(logRecord: LogRecord)
        fun onItemMessageClick(logRecord: LogRecord)
    }



}
