/*
 * Receives taps from comment and reply rows, each with the tapped row's record; only
 * CommentViewHolder calls onReplyIconClicked, since reply rows wire no reply button.
 */
package ir.nordetor.application.view.profile.comments.callback

import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel

interface ICommentViewHolderCallback {
    fun onPlusCommentClicked(record: RelatedPpsResponseModel.Record)
    fun onMinusCommentClicked(record: RelatedPpsResponseModel.Record)
    fun onSpeakerIconClicked(record: RelatedPpsResponseModel.Record)
    fun onReplyIconClicked(record: RelatedPpsResponseModel.Record)
}
