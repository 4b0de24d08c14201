/*
 * Declares the events a profile content screen reports: collapse or expand, a reply tap on a
 * related record, and the comment tab showing or hiding.
 */
package ir.nordetor.application.view.profile.callback

import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel

interface IProfileContentFragmentCallback {
    fun onCollapseExpandClicked()

    fun onReplyIconClicked(record: RelatedPpsResponseModel.Record)

    fun onCommentTabChanged(isShowing: Boolean)
}
