/*
 * Picks the view holder for each data holder class in the list: CommentDataHolder rows get
 * CommentViewHolder, CommentReplyDataHolder rows get CommentReplyViewHolder, and any other class
 * gets null. Each new holder receives this adapter as its delegate, plus the callback held at the
 * moment it is created.
 */
package ir.nordetor.application.view.profile.comments.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.profile.comments.dataholder.CommentDataHolder
import ir.nordetor.application.model.remote.profile.comments.dataholder.CommentReplyDataHolder
import ir.nordetor.application.view.profile.comments.callback.ICommentViewHolderCallback
import ir.nordetor.application.view.profile.comments.viewholder.CommentReplyViewHolder
import ir.nordetor.application.view.profile.comments.viewholder.CommentViewHolder

class CommentsAdapter : PrimeAdapter() {

    /**
     * Set this before rows are created, because each holder keeps the value it was built with.
     */
    var iCommentViewHolderCallback: ICommentViewHolderCallback? = null

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? =
        when (dataHolderClass) {
            CommentDataHolder::class.java ->
                CommentViewHolder(this, iCommentViewHolderCallback)
            CommentReplyDataHolder::class.java ->
                CommentReplyViewHolder(this, iCommentViewHolderCallback)
            else -> null
        }
}
