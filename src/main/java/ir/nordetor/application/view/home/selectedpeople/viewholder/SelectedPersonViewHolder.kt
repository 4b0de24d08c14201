package ir.nordetor.application.view.home.selectedpeople.viewholder

import android.view.View
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.home.dataholder.SelectedPersonDataHolder
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.home.selectedpeople.HomeSelectedPeopleFragment
import ir.nordetor.application.view.home.selectedpeople.callback.ISelectedPersonViewHolderCallback
import kotlinx.android.synthetic.main.list_item_selected_person.view.*

class SelectedPersonViewHolder(
    delegate: PrimeDelegate,
    private val callback: ISelectedPersonViewHolderCallback?
) :
    PrimeViewHolder<SelectedPersonDataHolder>(delegate, R.layout.list_item_selected_person),
    PostponeOperation.PostponeOperationListener {

    // This runs once per view holder, and recycled rows keep the square size taken from
    // HomeSelectedPeopleFragment.itemDimension.
    init {
        itemView.imageView.apply {
            layoutParams.apply {
                width = HomeSelectedPeopleFragment.itemDimension
                height = HomeSelectedPeopleFragment.itemDimension
            }
        }
        // Forward touches on the cancel icon to the item itself
        itemView.cancelDeleteImageView.setOnTouchListener { _, event ->
            itemView.onTouchEvent(event)
            // Returning true consumes the event, so the icon handles nothing beyond passing it on.
            true
        }
    }

    // Fills the name and avatar, registers the delete listener, then styles the row from the
    // operation's current state. This lets a recycled row show a delete that is already running or
    // finished.
    override fun bindDataToView(dataHolder: SelectedPersonDataHolder) {
        itemView.textView.text = "${dataHolder.data.name} ${dataHolder.data.family}"
        itemView.imageView.loadImage(
            dataHolder.data.avatarLink,
            true,
            R.drawable.default_placeholder_circle
        )
        // The listener is reset on every bind; its events reach the row only while the row still
        // shows this data, and a finish after that still reports this data.
        val boundDataHolder = dataHolder
        dataHolder.deleteOperation.setListener(PostponeOperation.BoundListener(this, { this.dataHolder === boundDataHolder }) {
            callback?.onDeleteFinished(boundDataHolder)
        })
        // NOT_STARTED shows a plain row, WAITING dims the avatar to 0.4 with the progress ring and
        // cancel icon, and FINISHED stays dimmed without those controls.
        when (dataHolder.deleteOperation.state()) {
            PostponeOperation.State.NOT_STARTED -> {
                itemView.circularProgress.visibility = View.GONE
                itemView.cancelDeleteImageView.visibility = View.GONE
                itemView.imageView.alpha = 1F
            }
            PostponeOperation.State.WAITING -> {
                itemView.circularProgress.visibility = View.VISIBLE
                itemView.cancelDeleteImageView.visibility = View.VISIBLE
                itemView.imageView.alpha = 0.4F
            }
            PostponeOperation.State.FINISHED -> {
                itemView.circularProgress.visibility = View.GONE
                itemView.cancelDeleteImageView.visibility = View.GONE
                itemView.imageView.alpha = 0.4F
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun onStart() {}

    // Progress is the remaining time out of dueTime, so the ring shrinks as the deadline nears.
    // For example, with dueTime 5000 and 2000 ms left it shows 2000 of 5000.
    override fun onTick(millisUntilFinished: Long) {
        (itemView.circularProgress as CircularProgressIndicator?)?.let { circularProgress ->
            dataHolder?.let { dataHolder ->
                circularProgress.setProgress(
                    millisUntilFinished.toDouble(),
                    dataHolder.deleteOperation.dueTime.toDouble()
                )
            }
        }
    }

    // After reporting the finish, rebinding repaints the row for its new state, which hides the
    // ring and cancel icon.
    override fun onFinish() {
        dataHolder?.let { dataHolder ->
            callback?.onDeleteFinished(dataHolder)
            bindDataToView(dataHolder)
        }
    }

    // Nothing is repainted here, so the row keeps its waiting look until it is bound again.
    override fun onCancel() {}
}
