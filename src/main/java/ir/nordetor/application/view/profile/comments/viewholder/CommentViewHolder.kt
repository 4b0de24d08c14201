/*
 * Draws one top-level comment row. Plus, minus, reply and speaker taps go to the callback, and the
 * name, date and time, text, score and avatar are bound the same way as in CommentReplyViewHolder,
 * with the same failures for a malformed registerDate or a missing likeDetail. Instead of
 * position-based overlap, hasReply decides the card's bottom margin and whether tempCardView is
 * visible.
 */
package ir.nordetor.application.view.profile.comments.viewholder

import android.widget.RelativeLayout

import androidx.core.view.isVisible

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import com.aminography.primecalendar.civil.CivilCalendar

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.comments.dataholder.CommentDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.profile.comments.callback.ICommentViewHolderCallback

import kotlinx.android.synthetic.main.list_item_profile_comment.view.*

class CommentViewHolder(
    delegate: PrimeDelegate,
    private val callback: ICommentViewHolderCallback?
) : PrimeViewHolder<CommentDataHolder>(delegate, R.layout.list_item_profile_comment) {

    // These are set once per holder. Each tap sends whichever record is bound at that moment, and
    // throws NullPointerException if a non-null callback meets null data.
    init {
        itemView.apply {

            plusImageView.setOnClickListener {
                callback?.onPlusCommentClicked(dataHolder?.data ?: throw NullPointerException())
            }

            minusImageView.setOnClickListener {
                callback?.onMinusCommentClicked(dataHolder?.data ?: throw NullPointerException())
            }

            replyImageView.setOnClickListener {
                callback?.onReplyIconClicked(dataHolder?.data ?: throw NullPointerException())
            }

            speakerImageView.setOnClickListener {
                callback?.onSpeakerIconClicked(dataHolder?.data ?: throw NullPointerException())
            }

        }
    }

    override fun bindDataToView(dataHolder: CommentDataHolder) {
        itemView.apply {
            var date = ""
            var time = ""

            // registerDate is "yyyy-MM-dd time"; the date part is shown in the Persian calendar
            dataHolder
                .data
                ?.registerDate
                ?.split(" ")
                ?.let {
                    // Needs at least three dash-separated numbers before the space, or the bind
                    // throws; the month is passed one lower than written.
                    val dateSplits = it[0].split("-")
                    date = CivilCalendar().apply {
                        set(dateSplits[0].toInt(), dateSplits[1].toInt() - 1, dateSplits[2].toInt())
                    }
                        .toPersian()
                        .shortDateString

                    // Throws if registerDate has no space.
                    time = it[1]
                }

            nameTextView.text = dataHolder.data?.registerUserName
            timeTextView.text = "$date   $time"
            commentTextView.text = dataHolder.data?.text
            scoreTextView.text = dataHolder.data?.likeDetail?.sum.toString()

            imageView.loadImage(
                dataHolder.data?.avatar,
                circleCrop = true,
                placeholderResId = R.drawable.default_placeholder_circle
            )

            val oneDp = context.dp2px(1f)

            (cardView.layoutParams as RelativeLayout.LayoutParams).apply {
                // With replies, tempCardView is shown and the card keeps 4 dp below it; without
                // replies, tempCardView is hidden and the gap is 10 dp. toInt truncates, so at
                // density 1.5 these come to 6 px and 15 px.
                bottomMargin = if (dataHolder.hasReply) {
                    tempCardView.isVisible = true
                    oneDp.times(4).toInt()
                } else {
                    tempCardView.isVisible = false
                    oneDp.times(10).toInt()
                }
            }

        }
    }
}
