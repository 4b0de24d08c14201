/*
 * Adds nothing to BaseResponseModel and gives this reply its own type.
 */
package ir.nordetor.application.model.remote.response.users

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class DeleteFavoriteGroupMembersResponseModel : BaseResponseModel()
