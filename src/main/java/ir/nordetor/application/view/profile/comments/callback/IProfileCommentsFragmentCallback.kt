/*
 * Declares a single hook that receives a reply tap together with the tapped comment's record.
 */
package ir.nordetor.application.view.profile.comments.callback

import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel

interface IProfileCommentsFragmentCallback {
    fun onReplyIconClicked(record: RelatedPpsResponseModel.Record)
}
