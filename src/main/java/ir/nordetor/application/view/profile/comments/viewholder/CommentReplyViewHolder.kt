/*
 * Draws one reply row of a comment list. Plus, minus and speaker taps are wired once at
 * construction and forward the bound record to the callback. Each bind fills in the name, Persian
 * date and time, text, score and avatar, then sets the card's margins and padding from the row's
 * position in its group. Negative 16 dp margins pull cards into their neighbours, and 16 dp of
 * content padding keeps the content clear of that overlap.
 */
package ir.nordetor.application.view.profile.comments.viewholder

import android.widget.RelativeLayout

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import com.aminography.primecalendar.civil.CivilCalendar

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.comments.dataholder.CommentReplyDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.profile.comments.callback.ICommentViewHolderCallback

import kotlinx.android.synthetic.main.list_item_profile_comment_reply.view.*

class CommentReplyViewHolder(
    delegate: PrimeDelegate,
    private val callback: ICommentViewHolderCallback?
) : PrimeViewHolder<CommentReplyDataHolder>(delegate, R.layout.list_item_profile_comment_reply) {

    // Listeners read dataHolder at tap time, so a recycled holder reports the record it was last
    // bound to. A null callback skips the safe call and its argument, so nothing throws; otherwise
    // a tap with no bound data throws NullPointerException.
    init {
        itemView.apply {
            plusImageView.setOnClickListener {
                callback?.onPlusCommentClicked(dataHolder?.data ?: throw NullPointerException())
            }

            minusImageView.setOnClickListener {
                callback?.onMinusCommentClicked(dataHolder?.data ?: throw NullPointerException())
            }

            speakerImageView.setOnClickListener {
                callback?.onSpeakerIconClicked(dataHolder?.data ?: throw NullPointerException())
            }
        }
    }

    override fun bindDataToView(dataHolder: CommentReplyDataHolder) {
        itemView.apply {
            // Both stay empty when registerDate is null, so the time line shows only the three
            // spaces.
            var date = ""
            var time = ""

            // registerDate is "yyyy-MM-dd time"; the date part is shown in the Persian calendar
            dataHolder
                .data
                ?.registerDate
                ?.split(" ")
                ?.let {
                    // A date part with fewer than two dashes throws IndexOutOfBoundsException, and
                    // a non-numeric piece throws NumberFormatException, failing the whole bind;
                    // the month is passed one lower than written.
                    val dateSplits = it[0].split("-")
                    date = CivilCalendar().apply {
                        set(dateSplits[0].toInt(), dateSplits[1].toInt() - 1, dateSplits[2].toInt())
                    }
                        .toPersian()
                        .shortDateString

                    // A registerDate with no space makes it[1] throw; anything after a second
                    // space is dropped.
                    time = it[1]
                }

            nameTextView.text = dataHolder.data?.registerUserName
            timeTextView.text = "$date   $time"
            commentTextView.text = dataHolder.data?.text
            // With no likeDetail the score reads "null", because toString on a null value returns
            // that text.
            scoreTextView.text = dataHolder.data?.likeDetail?.sum.toString()

            imageView.loadImage(
                dataHolder.data?.avatar,
                circleCrop = true,
                placeholderResId = R.drawable.default_placeholder_circle
            )

            // Cut to whole pixels after scaling: at density 1.5, "16 dp" margins become 24 px.
            val oneDp = context.dp2px(1f)

            (cardView.layoutParams as RelativeLayout.LayoutParams).apply {
                // FIRST and MIDDLE get the same values, as do LAST and SINGLE, so only whether a
                // row ends its group changes the layout.
                when (dataHolder.positionState) {
                    PositionState.FIRST -> {
                        topMargin = (-16 * oneDp).toInt()
                        bottomMargin = (-16 * oneDp).toInt()
                        cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
                    }
                    PositionState.MIDDLE -> {
                        topMargin = (-16 * oneDp).toInt()
                        bottomMargin = (-16 * oneDp).toInt()
                        cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
                    }
                    PositionState.LAST -> {
                        // An ending row keeps the top overlap but drops the bottom overlap and
                        // bottom padding, so the card closes on its own content.
                        topMargin = (-16 * oneDp).toInt()
                        // A raw 10 pixels, not scaled by oneDp.
                        bottomMargin = 10
                        cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
                    }
                    PositionState.SINGLE -> {
                        topMargin = (-16 * oneDp).toInt()
                        bottomMargin = 10
                        cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
                    }
                }
            }

        }
    }
}
