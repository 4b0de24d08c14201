/*
 * Shows one group row and reflects the state of that group's postponed delete operation. Each bind
 * fills in the name, member count, pin icons and avatar, subscribes this row to the holder's
 * deleteOperation, and sets the progress, cancel and delete icons from the operation's current
 * state. While the operation runs, its callbacks update those same views here, and onFinish
 * reports the holder through the callback and then rebinds it.
 */
package ir.nordetor.application.view.home.groups.viewholder

import android.view.View

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.home.dataholder.GroupDataHolder
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.home.groups.callback.IGroupViewHolderCallback
import kotlinx.android.synthetic.main.list_item_group.view.*

class GroupViewHolder(
    delegate: PrimeDelegate,
    private val callback: IGroupViewHolderCallback?
) : PrimeViewHolder<GroupDataHolder>(delegate, R.layout.list_item_group),
    PostponeOperation.PostponeOperationListener {

    override fun bindDataToView(dataHolder: GroupDataHolder) {
        with(itemView) {

            // The listener is reset on every bind; its events reach the row only while the row still
            // shows this item, and a finish after that still reports this item.
            val boundDataHolder = dataHolder
            dataHolder.deleteOperation.setListener(PostponeOperation.BoundListener(this@GroupViewHolder, { this@GroupViewHolder.dataHolder === boundDataHolder }) {
                callback?.onDeleteFinished(boundDataHolder)
            })

            nameTextView.text = dataHolder.data.groupName
            membersTextView.text = dataHolder.data.memberCount
            // isPin is compared with the string "1"; any other value counts as not pinned.
            pinnedImageView.visibility = if (dataHolder.data.isPin == "1") View.VISIBLE else View.GONE
            // Pinned groups get the filled pin icon and others the bordered one, while
            // pinnedImageView is shown only for pinned groups.
            pinImageView.setImageResource(if (dataHolder.data.isPin == "1") R.drawable.ic_pin_green_filled_24dp else R.drawable.ic_pin_green_bordered_24dp)

            avatarImageView.loadImage(dataHolder.data.avatarUrl, true, R.drawable.default_placeholder_circle)

            // Setting the views from state() on every bind keeps a recycled row from keeping
            // another item's progress; FINISHED looks the same as NOT_STARTED and shows the red
            // delete icon again.
            when (dataHolder.deleteOperation.state()) {
                PostponeOperation.State.NOT_STARTED, PostponeOperation.State.FINISHED -> {
                    circularProgress.visibility = View.GONE
                    cancelDeleteImageView.visibility = View.GONE
                    deleteImageView.setImageResource(R.drawable.ic_delete_red_24dp)
                }
                PostponeOperation.State.WAITING -> {
                    circularProgress.visibility = View.VISIBLE
                    cancelDeleteImageView.visibility = View.VISIBLE
                    deleteImageView.setImageResource(R.drawable.ic_delete_gray_24dp)
                }
            }

        }
    }

    override fun onStart() {
        with(itemView) {
            // Gives the same look as the WAITING branch of bindDataToView, for an operation that
            // starts while this row is bound.
            circularProgress.visibility = View.VISIBLE
            cancelDeleteImageView.visibility = View.VISIBLE
            deleteImageView.setImageResource(R.drawable.ic_delete_gray_24dp)
        }
    }

    override fun onCancel() {
        with(itemView) {
            // Restores the NOT_STARTED look.
            circularProgress.visibility = View.GONE
            cancelDeleteImageView.visibility = View.GONE
            deleteImageView.setImageResource(R.drawable.ic_delete_red_24dp)
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        // Progress is passed as the remaining millis against dueTime, both as doubles; for
        // example, 3000 ms left of 5000 passes 3000.0 and 5000.0. Nothing is drawn when no holder
        // is bound.
        itemView.circularProgress?.run {
            dataHolder?.let {
                setProgress(millisUntilFinished.toDouble(), it.deleteOperation.dueTime.toDouble())
            }
        }
    }

    override fun onFinish() {
        dataHolder?.let {
            callback?.onDeleteFinished(it)
            // Rebinding after the report redraws the row from the operation's new state.
            bindDataToView(it)
        }
    }
}
