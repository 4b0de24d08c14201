/*
 * Models a reply as a comment whose hasReply always starts false, adding a mutable PositionState;
 * data is redeclared and passed to the parent.
 */
package ir.nordetor.application.model.remote.profile.comments.dataholder

import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import ir.nordetor.application.view.base.PositionState

class CommentReplyDataHolder(
    override val data: RelatedPpsResponseModel.Record?,
    var positionState: PositionState
) :
    CommentDataHolder(data, false)
