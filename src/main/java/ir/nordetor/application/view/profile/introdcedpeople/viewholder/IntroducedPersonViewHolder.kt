/*
 * Draws one introduced person's row with name, phone, province, city, avatar and a status icon,
 * and shows that person's postponed delete. The holder is the PostponeOperationListener: onStart
 * and onCancel toggle the progress ring, the cancel icon and the delete icon colour, onTick
 * advances the ring, and onFinish reports to the callback and redraws. The operation lives in the
 * data holder, not the row. Because of that, each bind re-attaches a BoundListener wrapping this
 * holder and redraws from the operation's state(), so a recycled row shows the correct countdown.
 */
package ir.nordetor.application.view.profile.introdcedpeople.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.introdcedpeople.dataholder.IntroducedPersonDataHolder
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.profile.introdcedpeople.callback.IIntroducedPersonViewHolderCallback

class IntroducedPersonViewHolder(
    delegate: PrimeDelegate, private val callback: IIntroducedPersonViewHolderCallback?
) : PrimeViewHolder<IntroducedPersonDataHolder>(
    delegate, R.layout.list_item_introduced_person
), PostponeOperation.PostponeOperationListener {

    init {
        itemView.findViewById<AppCompatImageView>(R.id.actionImageView).setOnClickListener {
            // A tap before any bind would fail on the non-null assertion, since dataHolder is read
            // at click time rather than captured.
            callback?.onActionButtonClicked(dataHolder!!)
        }
    }

    override fun bindDataToView(dataHolder: IntroducedPersonDataHolder) {
        // Points the operation's listener at this holder on every bind; its events reach the row
        // only while the row still shows that item.
        val boundDataHolder = dataHolder
        // The lambda captures boundDataHolder rather than this.dataHolder, so it reports the item
        // this bind was for, whatever the row shows when it runs.
        dataHolder.deleteOperation.setListener(PostponeOperation.BoundListener(this, { this.dataHolder === boundDataHolder }) {
            callback?.onDeleteFinished(boundDataHolder)
        })

        itemView.findViewById<AppCompatTextView>(R.id.nameTextView).text = "${dataHolder.data.name} ${dataHolder.data.family}"
        itemView.findViewById<AppCompatTextView>(R.id.phoneTextView).text = dataHolder.data.mobileNumber
        itemView.findViewById<AppCompatTextView>(R.id.provinceTextView).text = dataHolder.data.provinceName
        itemView.findViewById<AppCompatTextView>(R.id.cityTextView).text = dataHolder.data.cityName
        itemView.findViewById<AppCompatImageView>(R.id.avatarImageView).loadImage(dataHolder.data.avatar, true, R.drawable.default_placeholder_circle)
        // A stateId matching none of the four codes leaves the action image unchanged.
        when (dataHolder.data.stateId) {
            IntroducedPersonDataHolder.Status.CONFIRMED.code -> itemView.findViewById<AppCompatImageView>(R.id.actionImageView).loadImage(R.drawable.ic_confirm_circle_red_24dp)
            IntroducedPersonDataHolder.Status.TEMPORARY.code, IntroducedPersonDataHolder.Status.PROCESSING.code -> itemView.findViewById<AppCompatImageView>(R.id.actionImageView).loadImage(R.drawable.ic_retry_circle_red_24dp)
            IntroducedPersonDataHolder.Status.REJECTED.code -> itemView.findViewById<AppCompatImageView>(R.id.actionImageView).loadImage(R.drawable.ic_cancel_circle_red_24dp)
        }
        // These branches repeat onStart and onCancel so a rebound row matches the operation's
        // current state; any other state leaves the views unchanged.
        when (dataHolder.deleteOperation.state()) {
            PostponeOperation.State.NOT_STARTED, PostponeOperation.State.FINISHED -> {
                itemView.findViewById<CircularProgressIndicator>(R.id.circularProgress).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.cancelDeleteImageView).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.deleteImageView).setImageResource(R.drawable.ic_delete_red_24dp)
            }
            PostponeOperation.State.WAITING -> {
                itemView.findViewById<CircularProgressIndicator>(R.id.circularProgress).visibility = View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.cancelDeleteImageView).visibility = View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.deleteImageView).setImageResource(R.drawable.ic_delete_gray_24dp)
            }
            else -> {
            }
        }
    }

    override fun onStart() {
        itemView.findViewById<CircularProgressIndicator>(R.id.circularProgress).visibility = View.VISIBLE
        itemView.findViewById<AppCompatImageView>(R.id.cancelDeleteImageView).visibility = View.VISIBLE
        itemView.findViewById<AppCompatImageView>(R.id.deleteImageView).setImageResource(R.drawable.ic_delete_gray_24dp)
    }

    override fun onCancel() {
        itemView.findViewById<CircularProgressIndicator>(R.id.circularProgress).visibility = View.GONE
        itemView.findViewById<AppCompatImageView>(R.id.cancelDeleteImageView).visibility = View.GONE
        itemView.findViewById<AppCompatImageView>(R.id.deleteImageView).setImageResource(R.drawable.ic_delete_red_24dp)
    }

    override fun onTick(millisUntilFinished: Long) {
        itemView.findViewById<CircularProgressIndicator>(R.id.circularProgress)?.apply {
            dataHolder?.apply {
                // The ring shows the remaining time against dueTime and counts down. For example,
                // 3000 ms left of a 5000 ms due time fills three fifths of the ring.
                setProgress(millisUntilFinished.toDouble(), deleteOperation.dueTime.toDouble())
            }
        }
    }

    override fun onFinish() {
        dataHolder?.apply {
            callback?.onDeleteFinished(this@apply)
            // Rebinding redraws the row from the operation's current state and re-attaches its
            // listener.
            bindDataToView(this@apply)
        }
    }
}
