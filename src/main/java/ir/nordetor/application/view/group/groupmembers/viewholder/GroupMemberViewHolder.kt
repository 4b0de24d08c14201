/*
 * Shows one group member row and drives the display of its postponed delete. Binding fills the
 * text, avatar and star icons, sizes the card by its position in the group, and registers a
 * listener on the member's delete operation. The operation then calls onStart, onTick, onCancel
 * and onFinish here, which toggle the progress ring and the cancel icon. A recycled holder misses
 * earlier events, so binding also redraws these controls from the operation's current state.
 */
package ir.nordetor.application.view.group.groupmembers.viewholder

import android.view.View
import android.widget.FrameLayout

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.db.group.dataholder.GroupMemberDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.group.groupmembers.callback.IGroupMemberViewHolderCallback
import kotlinx.android.synthetic.main.list_item_group_member.view.*

class GroupMemberViewHolder(
    delegate: PrimeDelegate,
    private val callback: IGroupMemberViewHolderCallback?
) : PrimeViewHolder<GroupMemberDataHolder>(delegate, R.layout.list_item_group_member),
    PostponeOperation.PostponeOperationListener {

    // The listeners read dataHolder when tapped, not when set, so a recycled holder reports the
    // member it currently shows.
    init {
        itemView.run {
            callImageView.setOnClickListener {
                callback?.onCallClicked(dataHolder!!)
            }
            messageImageView.setOnClickListener {
                callback?.onMessageClicked(dataHolder!!)
            }

            contentRelativeLayout.setOnTouchListener { _, event ->
                onTouchEvent(event)
                // Returning true consumes every touch on the content area, so no other handler
                // receives it after onTouchEvent.
                true
            }
        }
    }

    override fun bindDataToView(dataHolder: GroupMemberDataHolder) {
        itemView.run {
            // Reassigned on every bind because recycled holders show other items. Events reach the
            // holder only while it still shows this data holder; a later finish still reports it.
            val boundDataHolder = dataHolder
            dataHolder.deleteOperation.setListener(PostponeOperation.BoundListener(this@GroupMemberViewHolder, { this@GroupMemberViewHolder.dataHolder === boundDataHolder }) {
                callback?.onDeleteFinished(boundDataHolder)
            })

            nameTextView.text = "${dataHolder.data.name} ${dataHolder.data.family}"
            phoneTextView.text = dataHolder.data.mobile.firstPhoneOccurrence()
            provinceTextView.text = dataHolder.data.provinceName
            cityTextView.text = dataHolder.data.cityName

            avatarImageView.loadImage(dataHolder.data.avatarLink, true, R.drawable.default_placeholder_circle)

            // Only the exact string "1" counts as favorite; any other value shows the non-favorite
            // icons.
            favoriteImageView.setImageResource(if (dataHolder.data.isFavorite == "1") R.drawable.ic_star_bordered_green_filled_24dp else R.drawable.ic_star_white_filled_24dp)
            starImageView.setImageResource(if (dataHolder.data.isFavorite == "1") R.drawable.ic_star_green_24dp else R.drawable.ic_star_unfilled_green_24dp)

            // Redraws the delete controls from the operation's state instead of relying on
            // callbacks, which fire only on transitions and may have reached a holder that showed
            // another member. WAITING matches onStart, and FINISHED and NOT_STARTED match
            // onCancel.
            when (dataHolder.deleteOperation.state()) {
                PostponeOperation.State.WAITING -> {
                    circularProgress.visibility = View.VISIBLE
                    cancelDeleteImageView.visibility = View.VISIBLE

                    deleteImageView.setImageResource(R.drawable.ic_delete_gray_24dp)
                }
                PostponeOperation.State.FINISHED -> {
                    circularProgress.visibility = View.GONE
                    cancelDeleteImageView.visibility = View.GONE

                    deleteImageView.setImageResource(R.drawable.ic_delete_red_24dp)
                }
                PostponeOperation.State.NOT_STARTED -> {
                    circularProgress.visibility = View.GONE
                    cancelDeleteImageView.visibility = View.GONE

                    deleteImageView.setImageResource(R.drawable.ic_delete_red_24dp)
                }
            }

            //manipulate background
            val oneDp = dp2px(context, 1f)
            // oneDp keeps its fractional value and each product is converted to whole pixels
            // after multiplying. At density 1.5, 16 * oneDp is 24px.
            val layoutParams = cardView.layoutParams as FrameLayout.LayoutParams
            // Every row gets a -16dp top margin offset by 16dp of top content padding. FIRST and
            // MIDDLE also get a -16dp bottom margin with matching bottom padding, while LAST and
            // SINGLE end with an 8dp bottom margin and no bottom padding. At density 1.5 the top
            // margin is -24px and the top padding 24px.
            when (dataHolder.positionState) {
                PositionState.FIRST -> {
                    layoutParams.topMargin = (-16 * oneDp).toInt()
                    layoutParams.bottomMargin = (-16 * oneDp).toInt()

                    cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
                }
                PositionState.MIDDLE -> {
                    layoutParams.topMargin = (-16 * oneDp).toInt()
                    layoutParams.bottomMargin = (-16 * oneDp).toInt()

                    cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
                }
                PositionState.LAST -> {
                    layoutParams.topMargin = (-16 * oneDp).toInt()
                    layoutParams.bottomMargin = (8 * oneDp).toInt()

                    cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
                }
                PositionState.SINGLE -> {
                    layoutParams.topMargin = (-16 * oneDp).toInt()
                    layoutParams.bottomMargin = (8 * oneDp).toInt()

                    cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
                }
            }
        }
    }

    // Mirrors the WAITING case of bindDataToView: the progress ring and cancel icon are shown and
    // the delete icon turns gray.
    override fun onStart() {
        itemView.run {
            circularProgress.visibility = View.VISIBLE
            cancelDeleteImageView.visibility = View.VISIBLE

            deleteImageView.setImageResource(R.drawable.ic_delete_gray_24dp)
        }
    }

    // Restores the idle look that binding uses for NOT_STARTED and FINISHED.
    override fun onCancel() {
        itemView.run {
            circularProgress.visibility = View.GONE
            cancelDeleteImageView.visibility = View.GONE

            deleteImageView.setImageResource(R.drawable.ic_delete_red_24dp)
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        itemView.run {
            dataHolder?.let {
                // Passes the remaining time against the operation's full dueTime; with a dueTime
                // of 4000 and 1000 left, the ring gets 1000 of 4000. Nothing happens while no
                // member is bound.
                circularProgress?.setProgress(millisUntilFinished.toDouble(), it.deleteOperation.dueTime.toDouble())
            }
        }
    }

    // Reports the member to the callback, then rebinds so the row drops the progress ring and
    // shows the operation's current state.
    override fun onFinish() {
        dataHolder?.let {
            callback?.onDeleteFinished(it)
            bindDataToView(it)
        }
    }
}
